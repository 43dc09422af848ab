/*
 * First page of the survey: a choice between Chinese and English. Each check change writes the
 * choice to the host QuestSuveyActivity's isZh flag and then asks the host to show item 1. This
 * fragment must be hosted by QuestSuveyActivity, because onAttach casts the host to that type.
 */
package com.valvarel.haierwireless.user.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.user.QuestSuveyActivity;

public class ContentFragment0 extends Fragment implements CompoundButton.OnCheckedChangeListener {
	private QuestSuveyActivity parentActivity = null;
	private View parentView = null;
	private RadioButton button_en,button_zh;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getActivity() is cast, so any other host throws ClassCastException.
		parentActivity = (QuestSuveyActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.content_fragment0,null);
		return parentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}
	
	private void initView(){
		button_zh = (RadioButton) parentView.findViewById(R.id.button_zh);
		button_zh.setOnCheckedChangeListener(this);
		button_en = (RadioButton) parentView.findViewById(R.id.button_en);
		button_en.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The listener fires for the button being unchecked as well as for the one being checked,
		// so one switch can call selectItem(1) twice. If neither button is checked, isZh keeps its
		// previous value.
		if(button_zh.isChecked()){
			parentActivity.isZh = true;
		}else if(button_en.isChecked()){
			parentActivity.isZh = false;
		}
		parentActivity.selectItem(1);
	}
}
