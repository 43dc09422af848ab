/*
 * Lets the user pick a date on a wheel picker, then POSTs the member id and that date and plots
 * the returned charge records on MyLineChartView. onCreate builds the picker preset to the current
 * time; the confirm button calls getChargingRecordListByDate. The shared callBack shows a loading
 * dialog on start, dismisses it on either outcome, and refreshes the chart or shows a toast.
 */
package com.valvarel.haierwireless.battery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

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
import com.valvarel.haierwireless.beans.ChargeRecordBean;
import com.valvarel.haierwireless.utils.AnalysisJsonUtil;
import com.valvarel.haierwireless.views.MyLineChartView;
import com.valvarel.haierwireless.widget.time.ScreenInfo;
import com.valvarel.haierwireless.widget.time.WheelMain;

import java.util.ArrayList;
import java.util.Calendar;

public class ChargingRecordActivity extends BaseActivity {
	@ViewInject(R.id.mLineChartView)
	private MyLineChartView mLineChartView;
	@ViewInject(R.id.chargingRecorde_timepicker_linear)
	private LinearLayout layout;
	@ViewInject(R.id.btn_sure)
	private Button btn_sure;

	private LayoutInflater inflater;
	private WheelMain wheelMain;
	private int year;
	private int month;
	private int day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_record_activity);
		ViewUtils.inject(this);
		setUseTitle(R.string.chargeRecord);
		userBack();
		initWheelView();

		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getChargingRecordListByDate();

			}
		});
	}

	private void initWheelView() {
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January = 0) and is passed to initDateTimePicker
		// unchanged.
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DATE);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		min = calendar.get(Calendar.MINUTE);

		inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.wheelview_timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(ChargingRecordActivity.this);
		wheelMain = new WheelMain(timepickerview, 0);
		// The screen height is set before initDateTimePicker, which runs next.
		wheelMain.screenheight = screenInfo.getHeight();
		wheelMain.initDateTimePicker(year, month, day, hour, min);
		layout.addView(timepickerview);
	}


	private String currentYear;
	private int hour;
	private int min;
	private ArrayList<ChargeRecordBean> recordlist = new ArrayList<ChargeRecordBean>();
	private String currentMonth;
	private String currentDay;
	private void getChargingRecordListByDate() {

		// Takes the text before the first space and splits it on '-' into year, month and day,
		// sending each exactly as the picker formats it; fewer than three parts throws
		// ArrayIndexOutOfBoundsException.
		String str = wheelMain.getTime().split(" ")[0];
		currentYear = str.split("-")[0];
		currentMonth = str.split("-")[1];
		currentDay = str.split("-")[2];

		String url = "https://app.vendor.example/appPort/GetChargingRecordListByDate";
		// 200000 ms timeout, and a cache expiry of 0 so each confirm makes a fresh request.
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		// uib is inherited from BaseActivity and supplies the member id.
		params.addBodyParameter("memberid", uib.Memberid);

		params.addBodyParameter("year", currentYear);
		params.addBodyParameter("month", currentMonth);
		params.addBodyParameter("date", currentDay);
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, url, params, callBack);

	}


	/**
	 * One callback instance serves every request.
	 */
	private RequestCallBack<String> callBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException error, String faile) {
			dismissLoadingDialog();
			toastShort(faile);

		}

		@Override
		public void onStart() {

			showLoadingDialog();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			dismissLoadingDialog();
			recordlist = (ArrayList<ChargeRecordBean>) AnalysisJsonUtil
					.getRecordListBean(responseInfo.result);

			// The chart is refreshed before either branch runs, so this happens even when the new
			// date has no records.
			mLineChartView.setrefresh();
			// A null or empty list only shows a toast.
			if (recordlist == null || recordlist.size() == 0) {

				toastShort(R.string.theCurrentDateHasNotYetBeenCharged);
			} else {

				mLineChartView.setPointLines(recordlist);
			}

		}

	};

}
