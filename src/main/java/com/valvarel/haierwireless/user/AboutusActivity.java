/*
 * Shows a static about-us screen: it inflates its layout, binds annotated views, wires the back
 * control and sets the title text.
 */
package com.valvarel.haierwireless.user;

import android.os.Bundle;

import com.lidroid.xutils.ViewUtils;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;

public class AboutusActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_acitivity);
		ViewUtils.inject(this);
		userBack();
		setUseTitle(R.string.AboutUs);
	}
}
