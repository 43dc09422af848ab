/*
 * Question 1 of 7 in the survey. The Chinese and English layouts are both inflated, and the "isZh"
 * argument decides which one is visible. The footer title and button belong to the host activity,
 * so this page relabels them. Picking option 1 leads to item 2, and option 2 skips ahead to item
 * 3. The chosen code is stored in PublicInfo.answer1.
 */
package com.valvarel.haierwireless.user.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.content.PublicInfo;
import com.valvarel.haierwireless.user.QuestSuveyActivity;
import com.valvarel.haierwireless.utils.Tools;

public class ContentFragment1 extends Fragment implements RadioGroup.OnCheckedChangeListener,View.OnClickListener {
	private QuestSuveyActivity parentActivity = null;
	private View parentView = null;
	private boolean isZh = false;
	private RadioGroup radioGroup_en;
	private RadioGroup radioGroup_zh;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parentActivity = (QuestSuveyActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.content_fragment1,null);
		// The arguments bundle must exist; a missing "isZh" key reads as false, which shows
		// English.
		isZh = getArguments().getBoolean("isZh");
		return parentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initFooterView();
		initZhView();
		initEnView();
		// The init methods only look the groups up, so the listeners are attached here, after both
		// groups exist.
		radioGroup_zh.setOnCheckedChangeListener(this);
		radioGroup_en.setOnCheckedChangeListener(this);
		if(isZh){
			view_en.setVisibility(View.GONE);
			view_zh.setVisibility(View.VISIBLE);
			title_footer.setText("1/7");
			button_footer.setText("下一题");
			button_footer.setOnClickListener(this);
		}else {
			view_en.setVisibility(View.VISIBLE);
			view_zh.setVisibility(View.GONE);
			title_footer.setText("1/7");
			button_footer.setText("Next");
			button_footer.setOnClickListener(this);
		}
	}
	
	private TextView title_footer;
	private Button button_footer;
	private void initFooterView(){
		// The footer is looked up in the host rather than in parentView, and each survey page
		// rebinds its text and click listener.
		title_footer = (TextView) parentActivity.findViewById(R.id.content_fragment_title);
		button_footer = (Button) parentActivity.findViewById(R.id.content_fragment_right_button);
	}
	
	private View view_en;
	private View view_zh;
	private void initZhView(){
		view_zh = parentView.findViewById(R.id.question1_view_zh);
		radioGroup_zh = (RadioGroup) view_zh.findViewById(R.id.quest1_view_zh_radionGroup);
	}
	private void initEnView(){
		view_en = parentView.findViewById(R.id.question1_view_en);
        radioGroup_en = (RadioGroup) view_en.findViewById(R.id.quest1_view_en_radionGroup);
	}
	
	private String answer = null;
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// This is the branch point. For example, Chinese option 2 stores "2" and calls
		// selectItem(3), which skips item 2.
		switch (checkedId) {
		case R.id.quest1_view_zh_radionButton1:
			answer = "1";
			parentActivity.selectItem(2);
			break;
		case R.id.quest1_view_zh_radionButton2:
			answer = "2";
			parentActivity.selectItem(3);
			break;
		case R.id.quest1_view_en_radionButton1:
			answer = "1";
			parentActivity.selectItem(2);
			break;
		case R.id.quest1_view_en_radionButton2:
			answer = "2";
			parentActivity.selectItem(3);
			break;

		default:
			break;
		}
		// This runs on every change, so an unmatched id stores whatever answer was last recorded.
		PublicInfo.answer1 = answer;
	}
	@Override
	public void onClick(View v) {
		// Advancing happens in onCheckedChanged, so this click only warns when no answer has been
		// chosen yet.
		if(TextUtils.isEmpty(answer)){
			Tools.getInstance().toastShort(parentActivity, "请选择");
		}
	}
}
