/*
 * Presents an available app update from a VerionBean passed as the "version" serializable extra,
 * showing its version number and description. The update button opens the bean's Path through an
 * ACTION_VIEW intent and closes this screen. The cancel button only closes it.
 */
package com.valvarel.haierwireless.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.beans.VerionBean;

public class VersionUpdateActivity extends BaseActivity{
	private @ViewInject(R.id.et_vesionDesc) EditText et_vesionDesc;
	private @ViewInject(R.id.tv_versionNo) TextView tv_versionNo;
	private @ViewInject(R.id.btn_update) Button btn_update;
	private @ViewInject(R.id.btn_cancel_update) Button btn_cancel_update;
	private VerionBean vb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_activity);
		ViewUtils.inject(this);
		// If the caller sent no "version" extra, the labels stay empty.
		vb = (VerionBean) getIntent().getSerializableExtra("version");
		if(vb != null){
			tv_versionNo.setText(vb.Version);
			et_vesionDesc.setText(vb.Description);
		}
		btn_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The path is handed to whatever app handles the URI, and finish() follows so Back
				// does not return to this screen.
				Uri uri = Uri.parse(vb.Path);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				VersionUpdateActivity.this.startActivity(intent);
				VersionUpdateActivity.this.finish();  
			}
		});
		btn_cancel_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VersionUpdateActivity.this.finish();
			}
		});
	}
}
