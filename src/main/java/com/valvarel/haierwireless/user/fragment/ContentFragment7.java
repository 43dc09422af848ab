/*
 * Shows the seventh and last survey question as a seven-option radio group in either a Chinese or
 * an English panel, records the chosen score in a shared static field, and hands submission to the
 * hosting activity. onAttach keeps the host, onCreateView inflates the layout and reads the "isZh"
 * argument, and onViewCreated wires the host's footer and shows one panel. Checking an option
 * stores a score string from "7" for the first option down to "1" for the seventh. The footer
 * button submits only once some answer has been recorded.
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

public class ContentFragment7 extends Fragment implements RadioGroup.OnCheckedChangeListener,View.OnClickListener
{
	private View parentView = null;
	private boolean isZh = false;
	/**
	 * Set in onAttach by casting the host, so hosting this fragment in any other activity type
	 * throws ClassCastException there.
	 */
	private QuestSuveyActivity parentActivity = null;
	
	private LinearLayout view_zh,view_en;
	private RadioGroup zh_radioGroup;
	private RadioGroup en_radioGroup;
	/**
	 * Stays null until an option is checked; onClick uses it to refuse submission.
	 */
	private String answer = null;
	
	/**
	 * These footer views live in the host activity's layout, not in this fragment's view.
	 */
	private TextView title_footer;
	private Button button_footer;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		parentActivity = (QuestSuveyActivity)getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		parentView = inflater.inflate(R.layout.content_fragment7, null);
		// Requires non-null arguments; an absent "isZh" key reads as false and selects the English
		// panel.
		this.isZh = getArguments().getBoolean("isZh");
		
		return parentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// Must run before the branch below, which sets the footer title, label and listener in
		// both cases.
		initFooterView();
		
		// Both panels are wired whatever the language, so both radio groups report changes; the
		// hidden one simply cannot be tapped.
		initZhView();
		initEnView();
		
		if (isZh)
		{
			view_en.setVisibility(View.GONE);
			view_zh.setVisibility(View.VISIBLE);
			title_footer.setText("7/7");
			button_footer.setText("提交");
			// A view holds a single click listener, so this replaces whatever listener an earlier
			// page put on the shared footer button.
			button_footer.setOnClickListener(this);
		}
		else 
		{
			view_en.setVisibility(View.VISIBLE);
			view_zh.setVisibility(View.GONE);
			title_footer.setText("7/7");
			button_footer.setText("Submit");
			button_footer.setOnClickListener(this);
		}
	}
	
	private void initFooterView()
	{
		title_footer = (TextView)parentActivity.findViewById(R.id.content_fragment_title);
		button_footer = (Button)parentActivity.findViewById(R.id.content_fragment_right_button);
	}
	
	private void initZhView()
	{
		view_zh = (LinearLayout)parentView.findViewById(R.id.question7_view_zh);
		zh_radioGroup = (RadioGroup)parentView.findViewById(R.id.quest7_view_zh_radionGroup);
		zh_radioGroup.setOnCheckedChangeListener(this);
	}
	
	private void initEnView()
	{
		view_en = (LinearLayout)parentView.findViewById(R.id.question7_view_en);
		en_radioGroup = (RadioGroup)parentView.findViewById(R.id.quest7_view_en_radionGroup);
		en_radioGroup.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Both panels use the same scale, so checking the third Chinese or the third English
		// button both give "5".
		switch (checkedId)
		{
		case R.id.quest7_view_zh_radionButton1:
			answer = "7";
			break;
		case R.id.quest7_view_zh_radionButton2:
			answer = "6";
			break;
		case R.id.quest7_view_zh_radionButton3:
			answer = "5";
			break;
		case R.id.quest7_view_zh_radionButton4:
			answer = "4";
			break;
		case R.id.quest7_view_zh_radionButton5:
			answer = "3";
			break;
		case R.id.quest7_view_zh_radionButton6:
			answer = "2";
			break;
		case R.id.quest7_view_zh_radionButton7:
			answer = "1";
			break;
		case R.id.quest7_view_en_radionButton1:
			answer = "7";
			break;
		case R.id.quest7_view_en_radionButton2:
			answer = "6";
			break;
		case R.id.quest7_view_en_radionButton3:
			answer = "5";
			break;
		case R.id.quest7_view_en_radionButton4:
			answer = "4";
			break;
		case R.id.quest7_view_en_radionButton5:
			answer = "3";
			break;
		case R.id.quest7_view_en_radionButton6:
			answer = "2";
			break;
		case R.id.quest7_view_en_radionButton7:
			answer = "1";
			break;

		// An unknown id leaves the previous answer, which is still written out below.
		default:
			break;
		}
		
		// Written on every change, so the most recent choice is the one submitted.
		PublicInfo.answer7 = answer;
	}

	@Override
	public void onClick(View v)
	{
		// isEmpty also covers null, meaning nothing has been checked yet; the user gets a toast
		// instead of a submission.
		if (TextUtils.isEmpty(answer))
		{
			Tools.getInstance().toastShort(parentActivity, "请选择");
		}
		else 
		{
			parentActivity.submitInfo();
		}
	}
	
}
