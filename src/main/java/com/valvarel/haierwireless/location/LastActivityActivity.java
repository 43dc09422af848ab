/*
 * Lists the latest activities for a city or an area in a pull-to-refresh XListView, optionally
 * narrowed to a station type, with a banner picture above the list. Intent extras set the scope:
 * currentArea picks the city or area endpoint, currentType decides whether typeID is sent, and ID
 * is the city or area id. Every load, including refresh and load-more, first fetches the banner
 * picture and only then requests one page of activities. The shared page counter and currentAction
 * decide whether that page replaces or extends acbeans, which the adapter reads directly. Tapping
 * a row opens ActiveDetailActivity for that bean.
 */
package com.valvarel.haierwireless.location;

import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新活动
 *
 */
public class LastActivityActivity extends BaseActivity implements XListView.IXListViewListener {

    @ViewInject(R.id.xlv_activity)
    private XListView xlv_activity;

    @ViewInject(R.id.iv_bigpic)
    private ImageView iv_bigpic;

    private MyActivityadapter mActivityadapter;
    /**
     * The adapter holds this same list instance, so it is only changed in place with clear and
     * addAll; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<ActivityBean> acbeans = new ArrayList<>();

    /**
     * Set to 1 by refresh, raised by one on load-more, and lowered again when a load-more brings
     * nothing.
     */
    private int page = 1;
    /**
     * Starts at PULL_DOWN_REFRESH, so the first load in onCreate replaces the list.
     */
    private int currentAction = 0;
    private static final int PULL_DOWN_REFRESH = 0;//下拉刷新 取第一页
    private static final int PULL_UP_DOWNLOAD = 1;//上拉加载更多:取page++

    private int currentArea;//1代表运营中心，2代表区域专卖店
    /**
     * Paired with currentArea to choose the request; only the value 2, or the fall-through branch,
     * sends typeID.
     */
    private int currentType;
    private String typeID;
    private String ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.last_active_activity);
        ViewUtils.inject(this);
        userBack();
        setUseTitle(R.string.latestActivity);

        // Both extras default to 1, so a bare intent asks for city activities with no type filter.
        currentArea = getIntent().getIntExtra("currentArea", 1);
        currentType = getIntent().getIntExtra("currentType", 1);
        ID = getIntent().getStringExtra("ID");
        typeID = getIntent().getStringExtra("typeID");
        // Keeps ID a string, so cityid or areaid is always posted with a value.
        if (ID == null) {
            ID = "";
        }

        xlv_activity.setPullLoadEnable(true);
        xlv_activity.setXListViewListener(this);
        xlv_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(LastActivityActivity.this, ActiveDetailActivity.class);
                // Position counts the XListView header row, so position 1 maps to acbeans index 0.
                // ActiveDetailActivity reads the bean back under the same key.
                intent.putExtra("ActivityBean", (Serializable) acbeans.get(position - 1));
                startActivity(intent);
            }
        });
        mActivityadapter = new MyActivityadapter(this, acbeans);
        xlv_activity.setAdapter(mActivityadapter);

        // Three exact combinations are tested; every other one falls to the area request with
        // typeID. That includes currentArea 1 with a currentType other than 1 or 2.
        if (currentArea == 1 && currentType == 1) {

            getListActivityByCity(page, null);
        } else if (currentArea == 1 && currentType == 2) {

            getListActivityByCity(page, typeID);

        } else if (currentArea == 2 && currentType == 1) {

            getListActivityByArea(page, null);
        } else {

            getListActivityByArea(page, typeID);
        }
    }

    /**
     * 根据城市最新活动（主页面运营中心）
     *
     * @param page
     */
    private void getListActivityByCity(final int page, final String typeId) {
        // The banner request posts no parameters, so it returns the same picture for every city,
        // area and page.
        String url = "https://app.haierwireless.cn/appPort/GetActivityBigPic";

        // The constructor argument is the request timeout in milliseconds, 200 seconds here.
        HttpUtils http = new HttpUtils(200000);
        RequestParams params = new RequestParams("UTF-8");
        http.configDefaultHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // When the banner fails, the page request is never sent.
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
                        // A null body skips both the picture and the page request; a body without
                        // "Pic" makes getString throw, which also skips the page request.
                        if (responseInfo.result != null) {
                            try {
                                JSONObject jo = new JSONObject(responseInfo.result);
                                String pic = jo.getString("Pic");

                                imageLoader.displayImage(pic, iv_bigpic);

                                // The page is requested only from here, so the list fills only
                                // after the banner response parses.
                                GetActivitiesByCityid(page, typeId);
                            } catch (JSONException e) {
                                toastShort(R.string.noMoreInformation);
                            }
                        }
                    }
                });
    }

    /**
     * 根据区域最新活动（主页面区域专卖店）
     *
     * @param page
     */
    private void getListActivityByArea(final int page, final String typeId) {
        String url = "https://app.haierwireless.cn/appPort/GetActivityBigPic";

        HttpUtils http = new HttpUtils(200000);
        RequestParams params = new RequestParams("UTF-8");

        http.configDefaultHttpCacheExpiry(0);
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
                        if (responseInfo.result != null) {
                            try {
                                JSONObject jo = new JSONObject(responseInfo.result);
                                String pic = jo.getString("Pic");

                                imageLoader.displayImage(pic, iv_bigpic);

                                GetActivitiesByAreaid(page, typeId);
                            } catch (JSONException e) {
                                toastShort(R.string.noMoreInformation);
                            }
                        }
                    }
                });
    }


    /**
     * 根据城市最新活动（分地区）
     *
     * @param page
     */
    private void GetActivitiesByCityid(final int page, final String typeId) {
        String url = "https://app.haierwireless.cn/appPort/GetActivitiesByCityidAndStationType";

        HttpUtils http = new HttpUtils(200000);
        RequestParams params = new RequestParams("UTF-8");
        // Posts cityid, the page number as decimal text and, only when a type is given,
        // stationtypeid.
        params.addBodyParameter("cityid", ID);
        params.addBodyParameter("page", page + "");
        if (typeId != null) {
            params.addBodyParameter("stationtypeid", typeId + "");
        }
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
                        // The parsed list is cast to ArrayList; a null or empty result counts as a
                        // page with nothing in it.
                        ArrayList<ActivityBean> templist = (ArrayList<ActivityBean>) AnalysisJsonUtil.getActivityBean(responseInfo.result);
                        // Example: a load-more asks for page 3 and gets nothing; pageNotLoaded
                        // puts page back to 2, so the next load-more asks for 3 again.
                        if (templist == null || templist.size() == 0) {
                            toastShort(R.string.nolatestActivity);
                            pageNotLoaded();
                            return;
                        }
                        // Refresh replaces the rows and load-more appends them: ten rows plus a
                        // ten-row page gives twenty.
                        if (currentAction == PULL_DOWN_REFRESH) {

                            acbeans.clear();
                            acbeans.addAll(templist);
                            mActivityadapter.notifyDataSetChanged();
                        } else if (currentAction == PULL_UP_DOWNLOAD) {

                            acbeans.addAll(templist);
                            mActivityadapter.notifyDataSetChanged();
                        }
                        // Both indicators are stopped whichever action ran, so the one that is
                        // showing is hidden.
                        xlv_activity.stopRefresh();
                        xlv_activity.stopLoadMore();
                        xlv_activity.setRefreshTime(DateUtil.getNowDate("yyyy-MM-dd HH:mm:ss"));
                    }
                });
    }

    /**
     * 根据区域最新活动（分地区）
     *
     * @param page
     */
    private void GetActivitiesByAreaid(final int page, final String typeId) {
        String url = "https://app.haierwireless.cn/appPort/GetActivitiesByAreaidAndStationType";

        HttpUtils http = new HttpUtils(200000);
        RequestParams params = new RequestParams("UTF-8");
        // Same request as the city version, posted as areaid to the area endpoint.
        params.addBodyParameter("areaid", ID);
        params.addBodyParameter("page", page + "");
        if (typeId != null) {
            params.addBodyParameter("stationtypeid", typeId + "");
        }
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
                        // Parsing, the empty-page rule and replace-or-append follow the city
                        // version step for step.
                        ArrayList<ActivityBean> templist = (ArrayList<ActivityBean>) AnalysisJsonUtil.getActivityBean(responseInfo.result);
                        if (templist == null || templist.size() == 0) {
                            toastShort(R.string.nolatestActivity);
                            pageNotLoaded();
                            return;
                        }
                        if (currentAction == PULL_DOWN_REFRESH) {

                            acbeans.clear();
                            acbeans.addAll(templist);
                            mActivityadapter.notifyDataSetChanged();
                        } else if (currentAction == PULL_UP_DOWNLOAD) {

                            acbeans.addAll(templist);
                            mActivityadapter.notifyDataSetChanged();
                        }
                        xlv_activity.stopRefresh();
                        xlv_activity.stopLoadMore();
                        xlv_activity.setRefreshTime(DateUtil.getNowDate("yyyy-MM-dd HH:mm:ss"));
                    }
                });
    }

    /** A page that brought nothing: the list stops loading, and a load-more asks for that page again. */
    private void pageNotLoaded() {
        // Refresh always asks for page 1, so only a load-more needs undoing.
        if (currentAction == PULL_UP_DOWNLOAD) {
            page--;
        }
        xlv_activity.stopRefresh();
        xlv_activity.stopLoadMore();
    }

    /**
     * Resets to the first page and re-enables pull-load, then runs the same branch choice as
     * onCreate, banner request included.
     */
    @Override
    public void onRefresh() {
        currentAction = PULL_DOWN_REFRESH;
        xlv_activity.setPullLoadEnable(true);
        page = 1;
        if (currentArea == 1 && currentType == 1) {

            getListActivityByCity(page, null);
        } else if (currentArea == 1 && currentType == 2) {

            getListActivityByCity(page, typeID);

        } else if (currentArea == 2 && currentType == 1) {

            getListActivityByArea(page, null);
        } else {

            getListActivityByArea(page, typeID);
        }
    }

    /**
     * The page is raised before the request; the failure and empty paths lower it again.
     */
    @Override
    public void onLoadMore() {

        currentAction = PULL_UP_DOWNLOAD;
        xlv_activity.setPullLoadEnable(true);
        page += 1;
        if (currentArea == 1 && currentType == 1) {

            getListActivityByCity(page, null);
        } else if (currentArea == 1 && currentType == 2) {

            getListActivityByCity(page, typeID);

        } else if (currentArea == 2 && currentType == 1) {

            getListActivityByArea(page, null);
        } else {

            getListActivityByArea(page, typeID);
        }
    }
}
