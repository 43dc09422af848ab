/*
 * Collects a new delivery address and saves it to the server with two chained POST requests.
 * Tapping the region row opens SelectDistrictActivity for a result. onActivityResult splits the
 * returned string into province, city, area and postal code, fills the region label and prefills
 * the postal-code field (et_receive_email). The save button checks five fields in order. getAreaid
 * then looks up the area's id by its name, and only when that lookup succeeds does addNewAddress
 * post the address with the id. The loading dialog opens when the first request starts and is
 * closed by whichever step ends the chain.
 */
package com.valvarel.haierwireless.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;

import org.json.JSONObject;

public class AddressDetailOrAddNewAddressActivity extends BaseActivity {
	@ViewInject(R.id.rl_selectCity)
	private LinearLayout rl_selectCity;
	@ViewInject(R.id.tv_selectcity)
	private TextView tv_selectcity;
	@ViewInject(R.id.et_phone_name)
	private EditText et_phone_name;
	@ViewInject(R.id.et_receive_email)
	private EditText et_receive_email;
	@ViewInject(R.id.et_receive_name)
	private EditText et_receive_name;
	@ViewInject(R.id.et_receive_address)
	private EditText et_receive_address;
	
	/**
	 * Set from the lookup response in getAreaid and read by addNewAddress; the call order in
	 * getAreaid's onSuccess ensures it is assigned before the second request is built.
	 */
	private String areaId;
	
	//省、市、区、邮编
	String province,city,area,posCode;
	
	/**
	 * Passed to startActivityForResult and checked again in onActivityResult to recognise the
	 * district picker's reply.
	 */
	public static int REQUEST_SELECT_CITY=1001;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_detail_activity);
		ViewUtils.inject(this);
		setUseTitle(R.string.newAddAddress);
		userBack();
		widgeOnClick();
	}
	/**
	 * 点击事件
	 */
	private void widgeOnClick() {
		rl_selectCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AddressDetailOrAddNewAddressActivity.this,SelectDistrictActivity.class);
				startActivityForResult(intent, REQUEST_SELECT_CITY);
			}
		});
		initUserRightWordView(getResources().getString(R.string.save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order and stop at the first empty field, so only one toast
				// appears: name, phone, region, detail address, then postal code. Emptiness is
				// tested after trimming, so input made only of spaces counts as empty.
				if(et_receive_name.getText().toString().trim()!=null&&!et_receive_name.getText().toString().trim().equals("")){
					if(et_phone_name.getText().toString().trim()!=null&&!et_phone_name.getText().toString().trim().equals("")){
						if(tv_selectcity.getText().toString().trim()!=null&&!tv_selectcity.getText().toString().trim().equals("")){
							if(et_receive_address.getText().toString().trim()!=null&&!et_receive_address.getText().toString().trim().equals("")){
								if(et_receive_email.getText().toString().trim()!=null&&!et_receive_email.getText().toString().trim().equals("")){
									//先获取区ID，再保存地址
									getAreaid();
								}else{
									toastShort(R.string.zipCodeCanNotEmpty);
								}
							}else{
								toastShort(R.string.detailAddressCanNotEmpty);
							}
						}else{
							toastShort(R.string.PCDCanNotEmpty);
						}
					}else{
						toastShort(R.string.recipientPhoneCanNotEmpty);
					}
				}else{
					toastShort(R.string.recipientNameCanNotEmpty);
				}
			}
		});
	}
	/**
	 * 获取用户输入的省市区的Id
	 */
	private void getAreaid() {
		String url="https://app.vendor.example/appPort/GetAreaInfoByName";
		HttpUtils http=new HttpUtils(200000);
		RequestParams params=new RequestParams("UTF-8");
		LogUtils.d("area"+area);
		// area is filled only by onActivityResult from the third part of the picked district
		// string, so it stays null until a district has been chosen.
		params.addBodyParameter("areaname",area );
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {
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
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A null body or the literal "noresult" ends the chain without a message, only
				// closing the dialog.
				if(responseInfo.result!=null&&!responseInfo.result.trim().equals("noresult")){
					try {
						JSONObject jsons=new JSONObject(responseInfo.result);
						// A "Has" value of "1" means the area was found. The dialog is
						// deliberately left open here because addNewAddress does not show it again
						// in its own onStart. A missing "Has" key throws and falls into the catch,
						// which shows the generic failure toast.
						if(jsons.getString("Has").equals("1")){
							areaId=jsons.optString("Id");
							addNewAddress();
						}else{
							dismissLoadingDialog();
							toastShort(jsons.optString("Memo"));
						}
					} catch (Exception e) {
						dismissLoadingDialog();
						toastShort(R.string.failed);
					}
				}else{
					dismissLoadingDialog();
				}
			}
		});
	}
	/**
	 * 添加新的地址信息到服务器
	 */
	private void addNewAddress() {
		String url="https://app.vendor.example/appPort/AddNewRecieivedetails";
		HttpUtils http=new HttpUtils(200000);
		RequestParams params=new RequestParams("UTF-8");
		params.addBodyParameter("Areaid",areaId);
		params.addBodyParameter("Memberid",uib.Memberid);
		params.addBodyParameter("Zipcode", et_receive_email.getText().toString().trim());
		params.addBodyParameter("Receivername", et_receive_name.getText().toString().trim());
		params.addBodyParameter("Address", et_receive_address.getText().toString().trim());
		params.addBodyParameter("Tel", et_phone_name.getText().toString().trim());
		LogUtils.d(areaId+et_receive_email.getText().toString().trim()+et_receive_name.getText().toString().trim()+tv_selectcity.getText().toString().trim()+et_phone_name.getText().toString().trim());
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				toastShort(msg);
				dismissLoadingDialog();
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// This is the last step of the chain, so the dialog is closed before the response
				// is examined.
				dismissLoadingDialog();
				if(responseInfo.result!=null&&!responseInfo.result.trim().equals("noresult")){
					try {
						JSONObject jsons=new JSONObject(responseInfo.result);
						String code=jsons.getString("Status");
						// Status "0" shows the server's message and keeps the form open for
						// correction. Status "1" shows the message, returns to UserAddressActivity
						// with CLEAR_TOP so any activities above an existing instance are removed,
						// and finishes this screen. Other statuses and parse errors do nothing.
						if(code.equals("0")){
							toastShort(jsons.optString("Memo"));
						}else if(code.equals("1")){
							toastShort(jsons.optString("Memo"));
							Intent intent = new Intent(AddressDetailOrAddNewAddressActivity.this, UserAddressActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and replies to other request codes are ignored.
		if(resultCode==RESULT_OK){
			if(requestCode==REQUEST_SELECT_CITY){
				if (data != null) {
					if(data.getStringExtra("cityinfo")!=null){
						String address = data.getStringExtra("cityinfo");
						if(address!=null){
							// Expects at least four comma-separated parts: province, city, area,
							// postal code. For example, "P,C,D,100000" shows "PCD" in the label
							// and puts 100000 into the postal-code field.
							String s[] = address.split(",");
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
		}
	}
}
