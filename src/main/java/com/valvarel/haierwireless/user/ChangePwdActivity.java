/*
 * Changes the signed-in member's password. The confirm button in the title bar checks, in order,
 * that the old password is non-empty, that the new one passes StringUtils.startCheck, and that the
 * confirmation matches. When all three pass, resetPwd posts the member id and both passwords to
 * the server. Any parsed response, whatever its status, shows a message and closes the screen. A
 * separate link opens a login page in a browser.
 */
package com.valvarel.haierwireless.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.valvarel.haierwireless.utils.StringUtils;

import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.oldpsd_ed)
    private EditText oldpsd_ed;

    @ViewInject(R.id.newpsd_ed)
    private EditText newpsd_ed;

    @ViewInject(R.id.nsuerpsd_ed)
    private EditText nsuerpsd_ed;

    @ViewInject(R.id.prompting_title)
    private TextView prompting_tile;

    @ViewInject(R.id.jump_browser)
    TextView jump_browser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_pwd_layout);
        ViewUtils.inject(this);
        userBack();

        setUseTitle(R.string.Change_password);
        init();
    }

    private void init() {
        jump_browser.setOnClickListener(this);
        buttonOnClick();
    }

    private void buttonOnClick() {
        initUserRightWordView(getResources().getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (oldpsd_ed.getText().toString().trim() != null && !oldpsd_ed.getText().toString().trim().equals("")) {
                    // A new password that fails startCheck reveals the hint label and stops. The
                    // label is hidden again only after a later attempt passes both this check and
                    // the match check.
                    if (!StringUtils.startCheck(newpsd_ed.getText().toString().trim())) {
                        prompting_tile.setVisibility(View.VISIBLE);
                    } else {
                        // Both values are trimmed before comparing, so spaces at either end do not
                        // cause a mismatch.
                        if (!newpsd_ed.getText().toString().trim().equals(nsuerpsd_ed.getText().toString().trim())) {
                            toastShort(R.string.twicePwdCheckError);
                        } else {
                            prompting_tile.setVisibility(View.GONE);
                            resetPwd();
                        }
                    }
                } else {
                    toastShort(R.string.oldPasswordCanNotEmpty);
                }
            }
        });
    }

    /**
     * 重置密码到服务器
     */
    public void resetPwd() {
        String url = "https://app.vendor.example/appPort/CheckOldPwdAndChange";
        HttpUtils http = new HttpUtils(200000);
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("memberid", uib.Memberid);
        params.addBodyParameter("oldpwd", oldpsd_ed.getText().toString().trim());
        params.addBodyParameter("newpwd", newpsd_ed.getText().toString().trim());
        http.configDefaultHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissLoadingDialog();
                // A null body or "noresult" also leaves the screen open without a message.
                if (responseInfo.result != null && !responseInfo.result.trim().equals("noresult")) {
                    try {
                        JSONObject jsons = new JSONObject(responseInfo.result);
                        // getString throws if "Status" is missing, which leads to the generic
                        // failure toast.
                        String code = jsons.getString("Status");
                        if (code.equals("0")) {
                            toastShort(jsons.optString("Memo"));
                        } else if (code.equals("1")) {
                            toastShort(jsons.optString("Memo"));
                        }
                    } catch (Exception e) {
                        toastShort(R.string.failed);
                    } finally {
                        // Runs for status "0", "1", any other status and parse errors alike, so
                        // every response that reaches the try closes the screen.
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jump_browser:
                // 在浏览器中打开登录页面
                Uri uri = Uri.parse("https://m.vendor.example/ids/mobile/login.jsp");
                // ACTION_VIEW with an https URI hands the page to whichever installed app handles
                // web links.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

}
