/*
 * Shows the member's saved receiving addresses fetched from the server. onCreate attaches an
 * adapter that reads the addresses field directly, then getAddress posts the member id and on
 * success replaces that field with the parsed list and refreshes the list view. Tapping a row
 * opens UpdateAddressActivity with that address bean, and the title's right action opens the
 * screen for adding a new address. The list is fetched only in onCreate.
 */
package com.valvarel.haierwireless.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import com.valvarel.haierwireless.utils.AnalysisJsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *@Description:用户地址activity
 */
public class UserAddressActivity extends BaseActivity {
	@ViewInject(R.id.listView1)
	private ListView listView1;
	private MyAddressAdapter adapter;
	/**
	 * The adapter reads this field on every call, so assigning a new list and then calling
	 * notifyDataSetChanged is enough to redraw it.
	 */
	private List<AddressinfoBean> addresses=new ArrayList<AddressinfoBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_address_activity);
		ViewUtils.inject(this);
		setUseTitle(R.string.receivingAddress);
		userBack();
		adapter=new MyAddressAdapter();
		listView1.setAdapter(adapter);
		getAddress();
		widgeOnclick();
	}
	private void widgeOnclick() {
		listView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(UserAddressActivity.this, UpdateAddressActivity.class);
				// The bean is cast to Serializable to pass it as the "detail" extra.
				intent.putExtra("detail",(Serializable) addresses.get(position));
				startActivity(intent);
			}

		});
		initUserRightWordView(getResources().getString(R.string.add), new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserAddressActivity.this, AddressDetailOrAddNewAddressActivity.class);
				startActivity(intent);
			}
			
		});
	}

	private void getAddress() {
		String url = "https://app.example/appPort/GetReceivedetails";
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("memberid", uib.Memberid);
		http.configDefaultHttpCacheExpiry(0);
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
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissLoadingDialog();
				// An empty or null result shows a prompt to add an address first and skips the
				// refresh.
				addresses=AnalysisJsonUtil.getAdressBean(responseInfo.result);
				if(addresses==null||addresses.size()==0){
					toastShort(R.string.youMustFirstAddAddress);
				}else{
					adapter.notifyDataSetChanged();
				}
				
			}
		});
		
	}
	private class MyAddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addresses.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the address bean.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			TextView tv_default,tv_receive_name,tv_receive_address;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the ViewHolder in its tag, so findViewById runs only when a
			// row is first inflated.
			ViewHolder vh=null;
			if (convertView == null) {
				vh=new ViewHolder();
				convertView = LayoutInflater.from(
						UserAddressActivity.this).inflate(
								R.layout.receive_address_item, null);
				vh.tv_default=(TextView) convertView.findViewById(R.id.tv_default);
				vh.tv_receive_address=(TextView) convertView.findViewById(R.id.tv_receive_address);
				vh.tv_receive_name=(TextView) convertView.findViewById(R.id.tv_receive_name);
				convertView.setTag(vh);
			}else {
				vh=(ViewHolder) convertView.getTag();
			}
			// InUse "1" marks the default address and shows its badge; any other value hides it.
			if(addresses.get(position).InUse.equals("1")){
				vh.tv_default.setVisibility(View.VISIBLE);
			}else {
				vh.tv_default.setVisibility(View.GONE);
			}
			vh.tv_receive_name.setText(addresses.get(position).Receviename);
			// Province, city, area and street are joined with no separators.
			vh.tv_receive_address.setText(addresses.get(position).ProvinceName+addresses.get(position).CityName+addresses.get(position).AreaName+addresses.get(position).Address);
			return convertView;
		}


	}
}
