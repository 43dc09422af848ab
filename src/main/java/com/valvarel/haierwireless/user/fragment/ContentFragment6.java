/*
 * Shows question 6 of 7 as a seven-option radio choice, in a Chinese or an English layout chosen
 * by the "isZh" argument. A selection stores a reversed score in answer, requests item 7 from the
 * host activity, and then publishes the score to PublicInfo.answer6. The footer title and button
 * come from the host activity and are relabelled for this page. Pressing that button only shows a
 * toast when no option has been chosen.
 */
package com.valvarel.haierwireless.user.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.content.PublicInfo;
import com.valvarel.haierwireless.user.QuestSuveyActivity;
import com.valvarel.haierwireless.utils.Tools;

public class ContentFragment6 extends Fragment implements OnCheckedChangeListener,OnClickListener{
	
	private TextView title_footer ; 
	private Button button_footer;
	
	private View parentView = null;
	private boolean isZh = false;
	private QuestSuveyActivity parentActivity = null;
	/**
	 * Null until the first selection, then the score "1" to "7" of the chosen button.
	 */
	private String answer = null;
	
	private LinearLayout view_en,view_zh;
	private RadioGroup zh_radioGroup,en_radioGroup;
	
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The host has to be a QuestSuveyActivity so that selectItem can be called on it;
		// otherwise this cast throws.
		parentActivity = (QuestSuveyActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.content_fragment6, null);
		// This needs an arguments bundle from the creating code. If "isZh" is absent it reads as
		// false and the English layout is used.
		isZh = getArguments().getBoolean("isZh");
		return parentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initFooterView();
		initZhView();
		initEnView();
		if(isZh){
			view_en.setVisibility(View.GONE);
			view_zh.setVisibility(View.VISIBLE);
			title_footer.setText("6/7");
			button_footer.setText("下一题");
			button_footer.setOnClickListener(this);
		}else{
			view_en.setVisibility(View.VISIBLE);
			view_zh.setVisibility(View.GONE);
			title_footer.setText("6/7");
			button_footer.setText("Next");
			button_footer.setOnClickListener(this);
		}
	}
	
	private void initFooterView(){
		// The same activity-level title and button are shared by all the question pages. Creating
		// this view relabels them and points the button's listener at this fragment.
		title_footer = (TextView)parentActivity.findViewById(R.id.content_fragment_title);
		button_footer = (Button)parentActivity.findViewById(R.id.content_fragment_right_button);
	}
	
	private void initZhView(){
		view_zh = (LinearLayout)parentView.findViewById(R.id.question6_view_zh);
		zh_radioGroup = (RadioGroup)parentView.findViewById(R.id.quest6_view_zh_radionGroup);
		zh_radioGroup.setOnCheckedChangeListener(this);
	}
	
	private void initEnView(){
		view_en = (LinearLayout)parentView.findViewById(R.id.question6_view_en);
		en_radioGroup = (RadioGroup)parentView.findViewById(R.id.quest6_view_en_radionGroup);
		en_radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both groups share this handler and score buttons in reverse: position n stores 8 minus
		// n, so button 2 stores "6" and button 7 stores "1".
		switch (checkedId) {
		case R.id.quest6_view_zh_radionButton1:
			answer = "7";
			parentActivity.selectItem(7);
			break;
		case R.id.quest6_view_zh_radionButton2:
			answer = "6";
			parentActivity.selectItem(7);
			break;
		case R.id.quest6_view_zh_radionButton3:
			answer = "5";
			parentActivity.selectItem(7);
			break;
		case R.id.quest6_view_zh_radionButton4:
			answer = "4";
			parentActivity.selectItem(7);
			break;
		case R.id.quest6_view_zh_radionButton5:
			answer = "3";
			parentActivity.selectItem(7);
			break;
		case R.id.quest6_view_zh_radionButton6:
			answer = "2";
			parentActivity.selectItem(7);
			break;
		case R.id.quest6_view_zh_radionButton7:
			answer = "1";
			parentActivity.selectItem(7);
			break;
			
		case R.id.quest6_view_en_radionButton1:
			answer = "7";
			parentActivity.selectItem(7);
			break;
		case R.id.quest6_view_en_radionButton2:
			answer = "6";
			parentActivity.selectItem(7);
			break;
		case R.id.quest6_view_en_radionButton3:
			answer = "5";
			parentActivity.selectItem(7);
			break;
		case R.id.quest6_view_en_radionButton4:
			answer = "4";
			parentActivity.selectItem(7);
			break;
		case R.id.quest6_view_en_radionButton5:
			answer = "3";
			parentActivity.selectItem(7);
			break;
		case R.id.quest6_view_en_radionButton6:
			answer = "2";
			parentActivity.selectItem(7);
			break;
		case R.id.quest6_view_en_radionButton7:
			answer = "1";
			parentActivity.selectItem(7);
			break;

		// An id outside both groups, such as -1 from clearing a group, leaves answer unchanged,
		// and the old value is republished.
		default:
			break;
		}
		PublicInfo.answer6 = answer;
	}

	@Override
	public void onClick(View v) {
		// An existing answer needs no action here, because choosing it already requested item 7.
		if(TextUtils.isEmpty(answer)){
			Tools.getInstance().toastShort(parentActivity, "请选择");
		}
	}

}
