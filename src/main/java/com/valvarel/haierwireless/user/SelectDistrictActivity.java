/*
 * Three chained WheelViews choose a province, a city and a district from the inherited data maps.
 * Changing the province wheel rebuilds the city wheel, which in turn rebuilds the district wheel;
 * changing the city wheel rebuilds only the districts. The cities and districts fields hold the
 * arrays currently behind those wheels. The confirm button uses them to map wheel indices back to
 * names and returns one comma-joined "cityinfo" extra.
 */
package com.valvarel.haierwireless.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.wheel.widget.OnWheelChangedListener;
import com.valvarel.haierwireless.wheel.widget.WheelAdapter;
import com.valvarel.haierwireless.wheel.widget.WheelView;

/**
 * 选择省市区，返回 cityinfo = "省,市,区县,邮编"
 */
public class SelectDistrictActivity extends BaseActivity implements OnWheelChangedListener {
	@ViewInject(R.id.id_province)
	private WheelView mViewProvince;
	@ViewInject(R.id.id_city)
	private WheelView mViewCity;
	@ViewInject(R.id.id_district)
	private WheelView mViewDistrict;
	@ViewInject(R.id.btn_confirm)
	private Button mBtnConfirm;

	private String[] cities;
	private String[] districts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_district);
		ViewUtils.inject(this);
		setUseTitle(R.string.Select_address);
		userBack();
		mViewProvince.setAdapter(new ArrayWheelAdapter(mProvinceDatas));
		mViewProvince.addChangingListener(this);
		// The district wheel gets no listener because nothing depends on it until confirm.
		mViewCity.addChangingListener(this);
		// Fills cities and districts for the first province, since setAdapter resets a wheel to
		// item 0 without firing change listeners.
		updateCities();
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String city = cities[mViewCity.getCurrentItem()];
				String district = districts[mViewDistrict.getCurrentItem()];
				Intent data = new Intent();
				data.putExtra("cityinfo", mProvinceDatas[mViewProvince.getCurrentItem()] + "," + city + ","
						+ district + "," + mZipcodeDatasMap.get(city + district));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else {
			updateDistricts();
		}
	}

	private void updateCities() {
		cities = mCitisDatasMap.get(mProvinceDatas[mViewProvince.getCurrentItem()]);
		mViewCity.setAdapter(new ArrayWheelAdapter(cities));
		// Needed because replacing the city adapter silently resets it to item 0; without this
		// call, districts would still belong to the old city.
		updateDistricts();
	}

	private void updateDistricts() {
		districts = mDistrictDatasMap.get(cities[mViewCity.getCurrentItem()]);
		mViewDistrict.setAdapter(new ArrayWheelAdapter(districts));
	}

	/**
	 * Exposes a String array to WheelView, with the wheel index used directly as the array index.
	 */
	private static class ArrayWheelAdapter implements WheelAdapter {
		private final String[] items;

		ArrayWheelAdapter(String[] items) {
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		@Override
		public String getItem(int index) {
			return items[index];
		}

		@Override
		public int getMaximumLength() {
			return -1;
		}
	}
}
