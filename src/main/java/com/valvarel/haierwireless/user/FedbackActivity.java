/*
 * Sends user feedback to the server. On creation, the contact field is prefilled with the member's
 * phone when uib is present. The send button rejects empty text and text whose count from
 * Tools.calculateLength is below 15, then sendFeedback posts the member id and the contact joined
 * to the feedback by a newline. A parsed response shows the server's message and closes the
 * screen.
 */
package com.valvarel.haierwireless.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.utils.Tools;

import org.json.JSONObject;

public class FedbackActivity extends BaseActivity {
    @ViewInject(R.id.ContactWay)
    private EditText contactWayText;

    @ViewInject(R.id.et_fedback)
    private EditText et_fedback;

    /**
     * Starts empty so the contact field is blank when no user info is available.
     */
    private String contactWay = "";//联系方式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fedback_activity);
        ViewUtils.inject(this);
        userBack();
        setUseTitle(R.string.Feedback);
        widgeOnClick();
    }

    /**
     * 单击事件
     */
    private void widgeOnClick() {
        if (null != uib) {
            contactWay = uib.Tel;
        }
        contactWayText.setText(contactWay);
        initUserRightWordView(getResources().getString(R.string.send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_fedback.getText().toString().trim() != null && !et_fedback.getText().toString().trim().equals("")) {
                    // 反馈意见的字数不能小于15个字
                    if (getInputCount() < 15) {
                        toastShort(R.string.FeedbackContentCanNotBeLessThan15Words);
                    } else {
                        sendFeedback();
                    }
                } else {
                    toastShort(R.string.FeedbackContentCanNotEmpty);
                }
            }
        });
    }

    /**
     * 获取反馈意见的字数
     *
     * @return 反馈意见的字数
     */
    private long getInputCount() {
        // The untrimmed text is counted here, while the text sent is trimmed.
        return Tools.getInstance().calculateLength(et_fedback.getText().toString());
    }

    /**
     * 发送反馈意见到服务器
     */
    private void sendFeedback() {
        String contact = contactWayText.getText().toString();
        String url = "https://app.vendor.example/appPort/SendSuggest";
        HttpUtils http = new HttpUtils(200000);
        RequestParams params = new RequestParams("UTF-8");
        // Without user info the Memberid parameter is left out, and only the combined text is
        // sent.
        if (null != uib)
            params.addBodyParameter("Memberid", uib.Memberid);

        // The contact is not trimmed but the feedback is; contact "123" with feedback " hi "
        // becomes "123\nhi".
        params.addBodyParameter("suggestcontent", contact + "\n" + et_fedback.getText().toString().trim());
        http.configDefaultHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                toastShort(msg);
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissLoadingDialog();
                // A null body or "noresult" closes the dialog and keeps the screen open without a
                // message.
                if (responseInfo.result != null && !responseInfo.result.trim().equals("noresult")) {
                    try {
                        JSONObject jsons = new JSONObject(responseInfo.result);
                        String code = jsons.getString("Status");
                        if (code.equals("0")) {
                            toastShort(jsons.optString("Memo"));
                        } else if (code.equals("1")) {
                            toastShort(jsons.optString("Memo"));
                        }
                        // Reached for any status value. A missing "Status" key throws before this
                        // line, so the screen stays open and the network-error toast is shown
                        // instead.
                        finish();
                    } catch (Exception e) {
                        toastShort(R.string.errorNetworkRequest);
                    }
                }
            }
        });
    }
}
