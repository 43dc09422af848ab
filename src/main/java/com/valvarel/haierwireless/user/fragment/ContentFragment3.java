/*
 * Shows question 3 of 7 as a multiple-choice list of six check boxes, in a Chinese or an English
 * layout chosen by the "isZh" argument. Each box click sets or clears one of six slots, check1 to
 * check6, with that option's number. The footer button then joins the set slots into a
 * comma-separated string and stores it in PublicInfo.answer3. If that string is non-empty it asks
 * the host activity for item 4; otherwise it shows a toast.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.content.PublicInfo;
import com.valvarel.haierwireless.user.QuestSuveyActivity;
import com.valvarel.haierwireless.utils.Tools;

public class ContentFragment3 extends Fragment implements OnClickListener {
	
	private TextView title_footer ; 
	private Button button_footer;
	
	private View parentView = null;
	private boolean isZh = false;
	private QuestSuveyActivity parentActivity = null;
	/**
	 * Comma-separated option numbers built by getData, such as "1,3"; empty when no box is ticked.
	 */
	private String answer ;
	
	private LinearLayout view_en,view_zh;
	
	private CheckBox zh_rbutton1,zh_rbutton2,zh_rbutton3,zh_rbutton4,zh_rbutton5,zh_rbutton6;
	private CheckBox en_rbutton1,en_rbutton2,en_rbutton3,en_rbutton4,en_rbutton5,en_rbutton6;
	/**
	 * Each slot holds its option number as a string while that box is ticked and null otherwise.
	 * The Chinese and English boxes at the same position write the same slot.
	 */
	private String check1 = null;
	private String check2 = null;
	private String check3 = null;
	private String check4 = null;
	private String check5 = null;
	private String check6 = null;
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The host must be a QuestSuveyActivity, because selectItem is called on it later; any
		// other host throws ClassCastException here.
		parentActivity = (QuestSuveyActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.content_fragment3, null);
		// Whoever creates this fragment must set an arguments bundle. A missing "isZh" key reads
		// as false and selects the English layout.
		isZh = getArguments().getBoolean("isZh");
		return parentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The footer views are looked up first because the branch below writes to them. Both
		// language layouts are wired up so that either one can be shown.
		initFooterView();
		initZhView();
		initEnView();
		if(isZh){
			view_en.setVisibility(View.GONE);
			view_zh.setVisibility(View.VISIBLE);
			title_footer.setText("3/7");
			button_footer.setText("下一题");
			button_footer.setOnClickListener(this);
		}else{
			view_en.setVisibility(View.VISIBLE);
			view_zh.setVisibility(View.GONE);
			title_footer.setText("3/7");
			button_footer.setText("Next");
			button_footer.setOnClickListener(this);
		}
	}
	
	private void initFooterView(){
		// These views are looked up on the activity, not on this fragment's layout, so every
		// question page relabels the same title and replaces the button's click listener when its
		// view is created.
		title_footer = (TextView)parentActivity.findViewById(R.id.content_fragment_title);
		button_footer = (Button)parentActivity.findViewById(R.id.content_fragment_right_button);
	}
	
	private void initZhView(){
		view_zh = (LinearLayout)parentView.findViewById(R.id.question3_view_zh);
		zh_rbutton1 = (CheckBox)parentView.findViewById(R.id.quest3_view_zh_radionButton1);
		zh_rbutton1.setOnClickListener(listener);
		zh_rbutton2 = (CheckBox)parentView.findViewById(R.id.quest3_view_zh_radionButton2);
		zh_rbutton2.setOnClickListener(listener);
		zh_rbutton3 = (CheckBox)parentView.findViewById(R.id.quest3_view_zh_radionButton3);
		zh_rbutton3.setOnClickListener(listener);
		zh_rbutton4 = (CheckBox)parentView.findViewById(R.id.quest3_view_zh_radionButton4);
		zh_rbutton4.setOnClickListener(listener);
		zh_rbutton5 = (CheckBox)parentView.findViewById(R.id.quest3_view_zh_radionButton5);
		zh_rbutton5.setOnClickListener(listener);
		zh_rbutton6 = (CheckBox)parentView.findViewById(R.id.quest3_view_zh_radionButton6);
		zh_rbutton6.setOnClickListener(listener);
	}
	
	private void initEnView(){
		view_en = (LinearLayout)parentView.findViewById(R.id.question3_view_en);
		en_rbutton1 = (CheckBox)parentView.findViewById(R.id.quest3_view_en_radionButton1);
		en_rbutton1.setOnClickListener(listener);
		en_rbutton2 = (CheckBox)parentView.findViewById(R.id.quest3_view_en_radionButton2);
		en_rbutton2.setOnClickListener(listener);
		en_rbutton3 = (CheckBox)parentView.findViewById(R.id.quest3_view_en_radionButton3);
		en_rbutton3.setOnClickListener(listener);
		en_rbutton4 = (CheckBox)parentView.findViewById(R.id.quest3_view_en_radionButton4);
		en_rbutton4.setOnClickListener(listener);
		en_rbutton5 = (CheckBox)parentView.findViewById(R.id.quest3_view_en_radionButton5);
		en_rbutton5.setOnClickListener(listener);
		en_rbutton6 = (CheckBox)parentView.findViewById(R.id.quest3_view_en_radionButton6);
		en_rbutton6.setOnClickListener(listener);
	}
	/**
	 * This listener is created during field initialization, so it already exists when initZhView
	 * and initEnView attach it. A CheckBox has already toggled when its click listener runs, so
	 * isChecked gives the new state.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.quest3_view_zh_radionButton1:
				check1 = zh_rbutton1.isChecked() ? "1" : null;
				break;
			case R.id.quest3_view_zh_radionButton2:
				check2 = zh_rbutton2.isChecked() ? "2" : null;
				break;
				
			case R.id.quest3_view_zh_radionButton3:
				check3 = zh_rbutton3.isChecked() ? "3" : null;
				break;
				
			case R.id.quest3_view_zh_radionButton4:
				check4 = zh_rbutton4.isChecked() ? "4" : null;
				break;
				
			case R.id.quest3_view_zh_radionButton5:
				check5 = zh_rbutton5.isChecked() ? "5" : null;
				break;
				
			case R.id.quest3_view_zh_radionButton6:
				check6 = zh_rbutton6.isChecked() ? "6" : null;
				break;
				
			case R.id.quest3_view_en_radionButton1:
				check1 = en_rbutton1.isChecked() ? "1" : null;
				break;
				
			case R.id.quest3_view_en_radionButton2:
				check2 = en_rbutton2.isChecked() ? "2" : null;
				break;
				
			case R.id.quest3_view_en_radionButton3:
				check3 = en_rbutton3.isChecked() ? "3" : null;
				break;
				
			case R.id.quest3_view_en_radionButton4:
				check4 = en_rbutton4.isChecked() ? "4" : null;
				break;
				
			case R.id.quest3_view_en_radionButton5:
				check5 = en_rbutton5.isChecked() ? "5" : null;
				break;
				
			case R.id.quest3_view_en_radionButton6:
				check6 = en_rbutton6.isChecked() ? "6" : null;
				break;

			default:
				break;
			}
			
		}
	};
	
	private void getData(){
		// join the selected options and strip the unselected (null) entries
		answer = check1+","+check2+","+check3+","+check4+","+check5+","+check6;
		// Example: with boxes 1 and 3 ticked, the joined string is "1,null,3,null,null,null".
		// Removing "null," gives "1,3,null", and removing ",null" gives "1,3". With no box ticked,
		// these steps leave "null", which the check below turns into an empty string.
		answer = answer.replace("null,", "");
		answer = answer.replace(",null", "");
		if("null".equals(answer)){
			answer = "";
		}
		// The shared holder is written on every button press, even when the answer is empty.
		PublicInfo.answer3 = answer;
	}
	@Override
	public void onClick(View v) {
		getData();
		// Only a non-empty answer moves the host on to item 4; an empty one keeps the user on this
		// page with a prompt.
		if(TextUtils.isEmpty(answer)){
			Tools.getInstance().toastShort(parentActivity, "请选择");
		}else{
			parentActivity.selectItem(4);
		}
	}

}
