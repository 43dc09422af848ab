/*
 * Shows six age options as tappable text views and returns the chosen one to the caller, then
 * closes. onCreate injects the views and routes all six taps to onClick. onClick puts a fixed code
 * "1" to "6" under "age" and the option's visible label under "ageStr" into the result intent.
 */
package com.valvarel.haierwireless.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.R;

public class AgeDialogActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.age_tv1)
	private TextView ageTv1;
	@ViewInject(R.id.age_tv2)
	private TextView ageTv2;
	@ViewInject(R.id.age_tv3)
	private TextView ageTv3;
	@ViewInject(R.id.age_tv4)
	private TextView ageTv4;
	@ViewInject(R.id.age_tv5)
	private TextView ageTv5;
	@ViewInject(R.id.age_tv6)
	private TextView ageTv6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.age_dialog_layout);
		// Injection must come after setContentView, because the annotated fields are found in the
		// inflated layout; setting listeners before it would hit null fields.
		ViewUtils.inject(this);
		ageTv1.setOnClickListener(this);
		ageTv2.setOnClickListener(this);
		ageTv3.setOnClickListener(this);
		ageTv4.setOnClickListener(this);
		ageTv5.setOnClickListener(this);
		ageTv6.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.age_tv1:
			Intent intent1 = new Intent();
			// The code is tied to the view, not to its label, so relabeling age_tv1 in the layout
			// changes "ageStr" but the caller still receives "1".
			intent1.putExtra("age", "1");
			intent1.putExtra("ageStr", ageTv1.getText().toString());
			this.setResult(RESULT_OK, intent1);
			break;
		case R.id.age_tv2:
			Intent intent2 = new Intent();
			intent2.putExtra("age", "2");
			intent2.putExtra("ageStr", ageTv2.getText().toString());
			this.setResult(RESULT_OK, intent2);
            break;
		case R.id.age_tv3:
			Intent intent3 = new Intent();
			intent3.putExtra("age", "3");
			intent3.putExtra("ageStr", ageTv3.getText().toString());
			this.setResult(RESULT_OK, intent3);
	        break;
		case R.id.age_tv4:
			Intent intent4 = new Intent();
			intent4.putExtra("age", "4");
			intent4.putExtra("ageStr", ageTv4.getText().toString());
			this.setResult(RESULT_OK, intent4);
            break;
		case R.id.age_tv5:
			Intent intent5 = new Intent();
			intent5.putExtra("age", "5");
			intent5.putExtra("ageStr", ageTv5.getText().toString());
			this.setResult(RESULT_OK, intent5);
	        break;
		case R.id.age_tv6:
			Intent intent6 = new Intent();
			intent6.putExtra("age", "6");
			intent6.putExtra("ageStr", ageTv6.getText().toString());
			this.setResult(RESULT_OK, intent6);
		    break;
		default:
			break;
		}
		// Runs for every click, including the default branch, which finishes without calling
		// setResult, so the caller gets the default cancelled result.
		finish();
	}

	
}
