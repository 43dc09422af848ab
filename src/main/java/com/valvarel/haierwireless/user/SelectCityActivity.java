/*
 * Lists every city from the inherited province and city tables in one flat list and returns the
 * tapped name to the caller as the "mCurrentCityName" extra with RESULT_OK. Cities are appended
 * province by province in mProvinceDatas order, so a list position indexes straight into cities.
 */
package com.valvarel.haierwireless.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择城市：省市区数据里的全部城市，选中后返回 mCurrentCityName
 */
public class SelectCityActivity extends BaseActivity {
	@ViewInject(R.id.listView)
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		ViewUtils.inject(this);
		setUseTitle(R.string.citySelect);
		userBack();
		final List<String> cities = new ArrayList<String>();
		// Each province needs an array in mCitisDatasMap, since a null array makes
		// Collections.addAll throw. The same city name under two provinces stays as two rows.
		for (String province : mProvinceDatas) {
			Collections.addAll(cities, mCitisDatasMap.get(province));
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("mCurrentCityName", cities.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
