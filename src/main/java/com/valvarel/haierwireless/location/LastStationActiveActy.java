/*
 * Lists the latest activities of one station, given by the "stationID" extra, in the same
 * pull-to-refresh list and banner layout. The first load fetches the banner picture and then page
 * 1. Refresh and load-more call the page request directly, so the banner is not fetched again. The
 * shared page counter and currentAction decide whether a page replaces or extends acbeans, which
 * the adapter reads directly. Tapping a row opens ActiveDetailActivity with that bean.
 */
package com.valvarel.haierwireless.location;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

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
import com.valvarel.haierwireless.beans.ActivityBean;
import com.valvarel.haierwireless.refresh.XListView;
import com.valvarel.haierwireless.utils.AnalysisJsonUtil;
import com.valvarel.haierwireless.utils.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某站点的最新活动
 *
 */
public class LastStationActiveActy extends BaseActivity implements XListView.IXListViewListener {

    @ViewInject(R.id.xlv_activity)
    private XListView xlv_activity;

    @ViewInject(R.id.iv_bigpic)
    private ImageView iv_bigpic;

    private MyActivityadapter mActivityadapter;
    /**
     * Shared with the adapter, so it is only changed in place, never reassigned.
     */
    private List<ActivityBean> acbeans = new ArrayList<>();

    private String stationID = "";
    private int page = 1;
    /**
     * Starts at PULL_DOWN_REFRESH, so the first page replaces the list.
     */
    private int currentAction = 0;
    private static final int PULL_DOWN_REFRESH = 0;//下拉刷新 取第一页
    private static final int PULL_UP_DOWNLOAD = 1;//上拉加载更多:取page++

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.last_active_activity);

        ViewUtils.inject(this);
        userBack();
        setUseTitle(R.string.latestActivity);

        // Defaults to empty, so stationid is always posted as a string.
        stationID = getIntent().getStringExtra("stationID");
        if (stationID == null) {
            stationID = "";
        }

        xlv_activity.setPullLoadEnable(true);
        xlv_activity.setXListViewListener(this);
        xlv_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Logs the tapped row's picture URL under the tag "ppic"; position minus one skips
                // the list's header row.
                Log.i("ppic", acbeans.get(position - 1).Pic);
                Intent intent = new Intent(LastStationActiveActy.this, ActiveDetailActivity.class);
                intent.putExtra("ActivityBean", (Serializable) acbeans.get(position - 1));
                startActivity(intent);
            }
        });
        mActivityadapter = new MyActivityadapter(this, acbeans);
        xlv_activity.setAdapter(mActivityadapter);
        getListActivityByStation(page, stationID);
    }

    /**
     * Called only from onCreate. Its stationID parameter shadows the field, and the callback
     * passes the parameter on.
     */
    private void getListActivityByStation(final int page, final String stationID) {
        String url = "https://app.haierwireless.cn/appPort/GetActivityBigPic";

        HttpUtils http = new HttpUtils(200000);
        RequestParams params = new RequestParams("UTF-8");
        http.configDefaultHttpCacheExpiry(0);
        // The banner request carries no station, so the picture is the same for every station.
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissLoadingDialog();
                        toastShort(R.string.noMoreInformation);
                    }

                    @Override
                    public void onStart() {
                        showLoadingDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissLoadingDialog();
                        String pic;
                        // A null body, or a body without "Pic" (getString throws), shows no
                        // picture and leaves the list unrequested.
                        if (responseInfo.result != null) {
                            try {
                                JSONObject jo = new JSONObject(responseInfo.result);
                                pic = jo.getString("Pic");
                                imageLoader.displayImage(pic, iv_bigpic);

                                // Argument order here is station then page, the reverse of this
                                // method's own parameters.
                                GetActivitiesByStationid(stationID, page);
                            } catch (JSONException e) {
                                toastShort(R.string.noMoreInformation);
                            }
                        }
                    }
                });
    }

    /**
     * Posts stationid and the page number as decimal text; no type filter is sent.
     */
    private void GetActivitiesByStationid(String stationID, int page) {
        String url = "https://app.haierwireless.cn/appPort/GetActivitiesByStationid";

        HttpUtils http = new HttpUtils(200000);
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("stationid", stationID);
        params.addBodyParameter("page", page + "");
        http.configDefaultHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissLoadingDialog();
                        pageNotLoaded();
                    }

                    @Override
                    public void onStart() {
                        showLoadingDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissLoadingDialog();
                        // A null or empty parse result counts as an empty page and goes through
                        // pageNotLoaded.
                        ArrayList<ActivityBean> templist = (ArrayList<ActivityBean>) AnalysisJsonUtil.getActivityBean(responseInfo.result);
                        if (templist == null || templist.size() == 0) {
                            toastShort(R.string.nolatestActivity);
                            pageNotLoaded();
                            return;
                        }
                        // Refresh replaces the rows; load-more appends the new page after them.
                        if (currentAction == PULL_DOWN_REFRESH) {

                            acbeans.clear();
                            acbeans.addAll(templist);
                            mActivityadapter.notifyDataSetChanged();
                        } else if (currentAction == PULL_UP_DOWNLOAD) {

                            acbeans.addAll(templist);
                            mActivityadapter.notifyDataSetChanged();
                        }
                        // Stops whichever indicator is showing and stamps the current time as the
                        // last refresh.
                        xlv_activity.stopRefresh();
                        xlv_activity.stopLoadMore();
                        xlv_activity.setRefreshTime(DateUtil.getNowDate("yyyy-MM-dd HH:mm:ss"));
                    }
                });
    }

    /** A page that brought nothing: the list stops loading, and a load-more asks for that page again. */
    private void pageNotLoaded() {
        // Example: a load-more for page 2 that fails puts page back to 1, so the next load-more
        // asks for 2 again.
        if (currentAction == PULL_UP_DOWNLOAD) {
            page--;
        }
        xlv_activity.stopRefresh();
        xlv_activity.stopLoadMore();
    }

    /**
     * Goes straight to the page request, so the banner from the first load stays in place.
     */
    @Override
    public void onRefresh() {

        currentAction = PULL_DOWN_REFRESH;
        xlv_activity.setPullLoadEnable(true);
        page = 1;
        GetActivitiesByStationid(stationID, page);
    }

    /**
     * Raises the page before asking; the failure and empty paths roll it back.
     */
    @Override
    public void onLoadMore() {

        currentAction = PULL_UP_DOWNLOAD;
        xlv_activity.setPullLoadEnable(true);
        page += 1;
        GetActivitiesByStationid(stationID, page);
    }
}
