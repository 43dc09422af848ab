/*
 * Edits or deletes one saved delivery address, passed in as the "detail" AddressinfoBean extra.
 * Saving is a two-step chain: the save button in the title bar checks the five fields in order,
 * getAreaid resolves the area name to an id on the server, and only when that succeeds does
 * addNewAddress post the edited record with that id. The city row opens SelectDistrictActivity,
 * and onActivityResult replaces the region and postal code. The delete icon opens a confirm popup
 * whose OK button calls deleteAddress. After a successful save or delete, the user is sent back to
 * UserAddressActivity with CLEAR_TOP.
 */
package com.valvarel.haierwireless.user;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.beans.AddressinfoBean;

import org.json.JSONObject;

/**
 * 收货地址修改
 * 
 */
public class UpdateAddressActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.et_receive_name)
	private EditText et_receive_name;// 收件人姓名
	@ViewInject(R.id.et_phone_name)
	private EditText et_phone_name;// 收件人电话

	@ViewInject(R.id.et_receive_address)
	private EditText et_receive_address;// 收货地址

	@ViewInject(R.id.et_receive_email)
	private EditText et_receive_email;// 邮编

	@ViewInject(R.id.ll_selectCity)
	private LinearLayout ll_selectCity;// 选择城市

	@ViewInject(R.id.tv_selectcity)
	private TextView tv_selectcity;// 显示城市

	@ViewInject(R.id.default_check)
	private CheckBox defaultCheck;// 是否设置为默认地址的CheckBox

	@ViewInject(R.id.delete_iv)
	private ImageView deleteIv;// 删除地址
	/**
	 * Address being edited; its Id keys both the edit request and the delete request.
	 */
	private AddressinfoBean aib;
	/**
	 * area starts as the bean's AreaName and is replaced by a district pick; it is the name sent
	 * to resolve areaId.
	 */
	String province,city,area;
	/**
	 * Id resolved by getAreaid and sent as Areaid in the edit request.
	 */
	private String areaId;
	/**
	 * Fourth part of the district pick, copied into the postal code box.
	 */
	String posCode;

	/**
	 * 跳转城市列表界面的标记
	 */
	private static int REQUEST_SELECT_CITY = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_address_layout);
		// Injection must follow setContentView so the annotated fields are bound before initView
		// uses them.
		ViewUtils.inject(this);
		setUseTitle(R.string.myReceiptAddress);
		userBack();
		initView();
	}

	private void initView() {
		// Record to edit; the fields below are filled from it, so a save with no changes sends the
		// same values back.
		aib=(AddressinfoBean) getIntent().getSerializableExtra("detail");
		if(aib!=null){
			et_receive_name.setText(aib.Receviename);
			et_phone_name.setText(aib.Tel);
			et_receive_address.setText(aib.Address);
			// The region is shown as the province, city and area names joined with no separator.
			tv_selectcity.setText(aib.ProvinceName+aib.CityName+aib.AreaName);
			et_receive_email.setText(aib.Zipcode);
			//设置area  用与查找id
			area=aib.AreaName;
		}
		// InUse "1" checks the default box; any other value leaves it unchecked.
		if(aib.InUse.equals("1")){
			defaultCheck.setChecked(true);
		}else {
			defaultCheck.setChecked(false);
		}
		setOnclick();
	}

	private void setOnclick(){
		
		// The save button sits in the title bar, and its listener validates the fields before any
		// network call.
		initUserRightWordView(getResources().getString(R.string.save), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in the order name, phone, region, address, postal code; the first
				// field that is blank after trimming gets its own toast and stops the chain, so
				// text made only of spaces counts as blank.
				if(et_receive_name.getText().toString().trim()!=null&&!et_receive_name.getText().toString().trim().equals("")){
					if(et_phone_name.getText().toString().trim()!=null&&!et_phone_name.getText().toString().trim().equals("")){
						if(tv_selectcity.getText().toString().trim()!=null&&!tv_selectcity.getText().toString().trim().equals("")){
							if(et_receive_address.getText().toString().trim()!=null&&!et_receive_address.getText().toString().trim().equals("")){
								if(et_receive_email.getText().toString().trim()!=null&&!et_receive_email.getText().toString().trim().equals("")){
									// All five fields are filled, so resolve the area id, which
									// then starts the update request.
									getAreaid();
								}else {
									toastShort(R.string.zipCodeCanNotEmpty);
								}
							}else {
								toastShort(R.string.detailAddressCanNotEmpty);
							}
						}else {
							toastShort(R.string.PCDCanNotEmpty);
						}
					}else {
						toastShort(R.string.recipientPhoneCanNotEmpty);
					}
				}else {
					toastShort(R.string.recipientNameCanNotEmpty);
				}
			}
		});
		ll_selectCity.setOnClickListener(this);
		deleteIv.setOnClickListener(this);
	}
	/**
	 * 获取地址的id
	 */
	private void getAreaid(){
		String url = "https://app.service.example/appPort/GetAreaInfoByName";
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");//  编码要与服务端保持一致，否则出现中文乱码的可能。
		// The area is sent by name; if no district was picked, the bean's original AreaName is
		// used.
		params.addBodyParameter("areaname", area);
		http.configDefaultHttpCacheExpiry(0L);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				toastShort(msg);
				dismissLoadingDialog();
			}

			@Override
			public void onStart() {
				// The spinner opened here stays up through addNewAddress, whose onStart does
				// nothing; it is closed by that request's callbacks or by the failure branches
				// here.
				showLoadingDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (response.result != null && !response.result.trim().equals("noresult")) {
					try {
						JSONObject jsons = new JSONObject(response.result);
						// Has "1" yields an Id and starts the update; any other value shows the
						// server's Memo. A missing Has key throws and lands in the catch with a
						// generic failure toast.
						if (jsons.getString("Has").equals("1")) {
							areaId=jsons.optString("Id");
							addNewAddress();
						} else {
							dismissLoadingDialog();
							toastShort(jsons.optString("Memo"));
						}
					} catch (Exception e) {
						dismissLoadingDialog();
						toastShort(R.string.failed);
					}
				} else {
					// A null body or "noresult" closes the spinner without any message.
					dismissLoadingDialog();
				}
			}
		});
	}
	/**
	 * 更新一个地址
	 */
	private void addNewAddress(){
		String url = "https://app.service.example/appPort/EditReceivedetails";
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");//  编码要与服务端保持一致，否则出现中文乱码的可能。
		// uib is not declared in this class; Id, Areaid and Memberid identify the record, its
		// region and its owner.
		params.addBodyParameter("Id", aib.Id);
		params.addBodyParameter("Areaid", areaId);
		params.addBodyParameter("Memberid", uib.Memberid);
		params.addBodyParameter("Zipcode", et_receive_email.getText().toString().trim());
		params.addBodyParameter("Receivername", et_receive_name.getText().toString().trim());
		params.addBodyParameter("Address", et_receive_address.getText().toString().trim());
		params.addBodyParameter("Tel", et_phone_name.getText().toString().trim());
		// The default flag is sent as "1" or "0" according to the checkbox.
		if(defaultCheck.isChecked()){
			params.addBodyParameter("InUse", "1");
		}else {
			params.addBodyParameter("InUse", "0");
		}
		http.configDefaultHttpCacheExpiry(0L);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				toastShort(msg);
				dismissLoadingDialog();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Closes the spinner left open by getAreaid before the reply is checked.
				dismissLoadingDialog();
				if (response.result != null && !response.result.trim().equals("noresult")) {
					try {
						JSONObject jsons = new JSONObject(response.result);
						// Status "0" only toasts the Memo and stays on the page; "1" toasts it and
						// goes back to the address list; any other status gives no visible result.
						String code=jsons.getString("Status");
						if (code.equals("0")) {
							toastShort(jsons.optString("Memo"));
						} else if(code.equals("1")){
							toastShort(jsons.optString("Memo"));
							Intent intent=new Intent(UpdateAddressActivity.this,UserAddressActivity.class);
							// If UserAddressActivity is already in the task, CLEAR_TOP removes
							// this screen and any above it instead of stacking a new list.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					} catch (Exception e) {
						toastShort(R.string.failed);
					}
				} else {
					toastShort(R.string.failed);
				}
			}
		});
	}
	/**
	 * 删除一个地址
	 */
	private void deleteAddress(){
		String url = "https://app.service.example/appPort/DeleteReceivedetails";
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");//  编码要与服务端保持一致，否则出现中文乱码的可能。
		// The delete request uses only the record id, under the lower-case key "id", unlike the
		// "Id" key of the edit request.
		params.addBodyParameter("id", aib.Id);
		http.configDefaultHttpCacheExpiry(0L);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				toastShort(msg);
				dismissLoadingDialog();
			}
			
			@Override
			public void onStart() {
				showLoadingDialog();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dismissLoadingDialog();
				if (response.result != null && !response.result.trim().equals("noresult")) {
					try {
						JSONObject jsons = new JSONObject(response.result);
						// Status is handled the same way as in the edit reply.
						String code=jsons.getString("Status");
						if (code.equals("0")) {
							toastShort(jsons.optString("Memo"));
						} else if(code.equals("1")){
							toastShort(jsons.optString("Memo"));
							Intent intent=new Intent(UpdateAddressActivity.this,UserAddressActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					} catch (Exception e) {
						toastShort(R.string.failed);
					}
				} else {
					toastShort(R.string.failed);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to the district request is handled; a cancelled pick keeps the
		// old region.
		if(resultCode==RESULT_OK&&requestCode==REQUEST_SELECT_CITY){
			if(data!=null&&data.getStringExtra("cityinfo")!=null){
				String address=data.getStringExtra("cityinfo");
				if(address!=null){
					// The reply is expected as province,city,area,postcode and must hold at least
					// four parts; e.g. "A,B,C,100000" shows "ABC", sets area to "C" and puts
					// 100000 in the postal code box.
					String[] s=address.split(",");
					tv_selectcity.setText(s[0]+s[1]+s[2]);
					province=s[0];
					city=s[1];
					area=s[2];
					posCode=s[3];
					et_receive_email.setText(posCode);
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_selectCity:
			Intent intent = new Intent(this, SelectDistrictActivity.class);
			// The request code ties the reply to this launch in onActivityResult.
			startActivityForResult(intent, REQUEST_SELECT_CITY);
			break;
		case R.id.delete_iv:
			openDialog();
			break;
		}

	}
	
	/**
	 * Shows a full-screen confirm popup that reuses the logout dialog layout with the delete
	 * question as its title; cancel only closes it, while OK closes it and calls deleteAddress.
	 */
	private void openDialog() {
		View layout = LayoutInflater.from(activity).inflate(
				R.layout.logout_choose_dialog, null);

		final PopupWindow mPopupWindow =new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

		// Alpha 0 in this colour makes the popup backdrop fully transparent.
		ColorDrawable dw = new ColorDrawable(0x000000);
		mPopupWindow.setBackgroundDrawable(dw);

		// Focusable so that the popup takes focus and key events while it is shown.
		mPopupWindow.setFocusable(true);
		TextView tv = (TextView) layout.findViewById(R.id.dialog_title);
		tv.setText(R.string.isNotDeleteReceivingAddress);
		Button calcel = (Button) layout.findViewById(R.id.cancel);
		Button ok = (Button) layout.findViewById(R.id.ok);

		calcel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				deleteAddress();
			}
		});
		
		// The anchor is a new inflation of the page layout, used only as the parent for
		// showAtLocation; the popup is centred with zero offset.
		View parentView = LayoutInflater.from(activity).inflate(R.layout.update_address_layout, null);
		mPopupWindow.showAtLocation(parentView,Gravity.CENTER,0,0);

	}
}
