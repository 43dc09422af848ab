/*
 * Question 2 of 7, a five-option question with Chinese and English layouts chosen by the "isZh"
 * argument. Every option leads to item 3 and stores "1" through "5" in PublicInfo.answer2. The
 * host's shared footer is relabelled "2/7", and its button only warns while nothing is selected.
 * This fragment must be hosted by QuestSuveyActivity.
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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.content.PublicInfo;
import com.valvarel.haierwireless.user.QuestSuveyActivity;
import com.valvarel.haierwireless.utils.Tools;

public class ContentFragment2 extends Fragment  implements RadioGroup.OnCheckedChangeListener ,View.OnClickListener{
	private View parentView = null;
	private boolean isZh = false;

	private RadioGroup radioGroup_en;
	private RadioGroup radioGroup_zh;
	private LinearLayout view_en;
	private LinearLayout view_zh;
	private QuestSuveyActivity parentActivity = null;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parentActivity = (QuestSuveyActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.content_fragment2, null);
		// As on question 1, a missing "isZh" key reads as false and shows English; the arguments
		// bundle itself must be present.
		isZh = getArguments().getBoolean("isZh");
		
		return parentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The footer and both language views must be found before the branch below sets their text
		// and visibility.
		initFooterView();
		initZhView();
		initEnView();
		if(isZh){
			view_en.setVisibility(View.GONE);
			view_zh.setVisibility(View.VISIBLE);
			title_footer.setText("2/7");
			button_footer.setText("下一题");
			button_footer.setOnClickListener(this);
		}else {
			view_en.setVisibility(View.VISIBLE);
			view_zh.setVisibility(View.GONE);
			title_footer.setText("2/7");
			button_footer.setText("Next");
			button_footer.setOnClickListener(this);
		}
		
	}
	
	private TextView title_footer;
	private Button button_footer;
	/**
	 * These are the same host ids that question 1 uses. Rebinding the listener here sends footer
	 * clicks to this page's onClick instead of the previous page's.
	 */
	private void initFooterView(){
		title_footer = (TextView) parentActivity.findViewById(R.id.content_fragment_title);
		button_footer = (Button) parentActivity.findViewById(R.id.content_fragment_right_button);
	}
	
	private void initZhView(){
		view_zh = (LinearLayout) parentView.findViewById(R.id.question2_view_zh);
		radioGroup_zh = (RadioGroup) view_zh.findViewById(R.id.quest2_view_zh_radionGroup);
		// Unlike question 1, the listener is attached while the group is looked up.
		radioGroup_zh.setOnCheckedChangeListener(this);
	}
	private void initEnView(){
		view_en = (LinearLayout) parentView.findViewById(R.id.question2_view_en);
        radioGroup_en = (RadioGroup) view_en.findViewById(R.id.quest2_view_en_radionGroup);
        radioGroup_en.setOnCheckedChangeListener(this);
	}
	
	private String answer = null;
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Option n stores "n" in either language; for example, English button 4 stores "4". Every
		// option then shows item 3, so this question has no branching.
		switch (checkedId) {
		case R.id.quest2_view_zh_radionButton1:
			answer = "1";
			parentActivity.selectItem(3);
			break;
		case R.id.quest2_view_zh_radionButton2:
			answer = "2";
			parentActivity.selectItem(3);
			break;
		case R.id.quest2_view_zh_radionButton3:
			answer = "3";
			parentActivity.selectItem(3);
			break;
		case R.id.quest2_view_zh_radionButton4:
			answer = "4";
			parentActivity.selectItem(3);
			break;
		case R.id.quest2_view_zh_radionButton5:
			answer = "5";
			parentActivity.selectItem(3);
			break;
		case R.id.quest2_view_en_radionButton1:
			answer = "1";
			parentActivity.selectItem(3);
			break;
		case R.id.quest2_view_en_radionButton2:
			answer = "2";
			parentActivity.selectItem(3);
			break;
		case R.id.quest2_view_en_radionButton3:
			answer = "3";
			parentActivity.selectItem(3);
			break;
		case R.id.quest2_view_en_radionButton4:
			answer = "4";
			parentActivity.selectItem(3);
			break;
		case R.id.quest2_view_en_radionButton5:
			answer = "5";
			parentActivity.selectItem(3);
			break;

		default:
			break;
		}
		// The answer is copied into a shared static field, which keeps the latest value even after
		// this fragment is gone.
		PublicInfo.answer2 = answer;
	}
	@Override
	public void onClick(View v) {
		// TextUtils.isEmpty treats null as empty, so the warning shows until some option has been
		// picked.
		if(TextUtils.isEmpty(answer)){
			Tools.getInstance().toastShort(parentActivity, "请选择");
		}
	}
}
