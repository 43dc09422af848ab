/*
 * First-launch guide made of four swipeable pages. onCreate inflates the pages into vList once,
 * and the adapter hands out those same View objects, adding each to the pager when its page is
 * created and removing it when the page is dropped. Only the fourth page has an action: its login
 * image records that the guide was seen and moves on to WelcomeActivity.
 */
package com.valvarel.haierwireless.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvarel.haierwireless.ExitApplication;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.utils.ShrfUtils;
import com.valvarel.haierwireless.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 新功能第一次安装提示
 */
public class DirectionActivity extends Activity {

	private ViewPager pager = null;
	/**
	 * Holds the inflated pages in display order; the adapter's count and positions index into this
	 * list, so initData must run before fillAdapter.
	 */
	private List<View> vList = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstanse().addActivity(this);
		setContentView(R.layout.direction_activity);

		findViews();
		initData();
		fillAdapter();
	}

	private void findViews() {
		pager = (ViewPager) findViewById(R.id.my_pager);
	}

	private void fillAdapter() {
		MyPagerAdapter adapter = new MyPagerAdapter();
		pager.setAdapter(adapter);
	}

	private void initData() {
		LayoutInflater mInflater = getLayoutInflater();
		vList.add(mInflater.inflate(R.layout.item1,  null));
		vList.add(mInflater.inflate(R.layout.item2, null));
		vList.add(mInflater.inflate(R.layout.item3, null));
		vList.add(mInflater.inflate(R.layout.item4, null));
	}
	
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return vList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page View itself as the key, so an identity check is
			// enough to match a key to its view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(vList.get(position));
			// Position 3 is the last of the four pages; whenever that page is created again, a new
			// listener replaces the earlier one on the same view.
			if (position == 3) {
				vList.get(position).findViewById(R.id.image_login).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShrfUtils shrfs = new ShrfUtils(getApplicationContext());
						shrfs.writeFlag("isFirstLogin", false);
						// Saving the current version alongside the flag lets a later launch
						// compare versions, not only check the first-login flag.
						shrfs.writeInto("isLastVersionCode", Tools.getInstance().getVersion(getApplicationContext()));
						Intent intent = new Intent(DirectionActivity.this, WelcomeActivity.class);
						startActivity(intent);
						finish();
						
					}
				});
			}
			return vList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(vList.get(position));
		}
	}
}
