/*
 * User-center screen: shows the logged-in member's name and avatar from the static
 * BaseActivity.uib and routes taps on its rows to the profile, password, points, points-exchange,
 * address and settings screens. onAttach stores the host activity, onCreateView inflates the
 * layout, and onViewCreated fetches the image loader, wires the views through initView, then
 * initializes the cache manager. onResume redraws name and avatar so edits made on other screens
 * show on return. Logout goes through a full-screen popup whose confirm button clears the static
 * user, writes that null to the cache, and reopens MainActivity.
 */
package com.valvarel.haierwireless.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valvarel.haierwireless.MyApplication;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.activitys.MainActivity;
import com.valvarel.haierwireless.user.ChangePwdActivity;
import com.valvarel.haierwireless.user.PointsChangeActivity;
import com.valvarel.haierwireless.user.SettingActivity;
import com.valvarel.haierwireless.user.UserAddressActivity;
import com.valvarel.haierwireless.user.UserPointActivity;
import com.valvarel.haierwireless.user.UserinfoActivity;
import com.valvarel.haierwireless.utils.CacheManager;
import com.valvarel.haierwireless.views.RoundImageView;

/**
 * 用户中心
 */
public class UserCenterFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Host activity, used as context for intents, the image loader configuration and popup
	 * inflation.
	 */
	private Activity mActivity = null;

	private View fragmentView;

	private LinearLayout userInfoLi; // 基本信息

	private LinearLayout updatePsdLi; // 修改密码

	private LinearLayout myPointsLi; // 我的积分

	private LinearLayout changePointsLi; // 积分兑换

	private LinearLayout addressLi; // 收货地址

	private LinearLayout btn_logoutLi; // 退出

	private ImageView setingIv;

	private ImageLoader imageLoader;

	private TextView nameTv;

	private RoundImageView head_image;

	private CacheManager cacheManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 将布局文件转换成View对象，等同于在OnCreate中使用setContentView()
		fragmentView = inflater.inflate(R.layout.user_center_activity, null);
		return fragmentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must be fetched before initView, which initializes this loader and displays the avatar
		// through it.
		imageLoader = ImageLoader.getInstance();
		initView();

		// The cache manager is used only by the logout confirm button, which cannot be tapped
		// until the view exists, so initializing it after initView is enough.
		CacheManager.init(mActivity);
		cacheManager = CacheManager.instance();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		userInfoLi = (LinearLayout) fragmentView
				.findViewById(R.id.uerinfo_linear);
		userInfoLi.setOnClickListener(this);
		updatePsdLi = (LinearLayout) fragmentView
				.findViewById(R.id.updatepsd_linear);
		updatePsdLi.setOnClickListener(this);
		myPointsLi = (LinearLayout) fragmentView
				.findViewById(R.id.mypoints_linear);
		myPointsLi.setOnClickListener(this);
		changePointsLi = (LinearLayout) fragmentView
				.findViewById(R.id.changepoints_linear);
		changePointsLi.setOnClickListener(this);

		addressLi = (LinearLayout) fragmentView
				.findViewById(R.id.address_linear);
		addressLi.setOnClickListener(this);

		btn_logoutLi = (LinearLayout) fragmentView
				.findViewById(R.id.btn_logout_linear);
		btn_logoutLi.setOnClickListener(this);

		setingIv = (ImageView) fragmentView.findViewById(R.id.seting_iv);
		setingIv.setOnClickListener(this);
		nameTv = (TextView) fragmentView.findViewById(R.id.name_tv);

		head_image = (RoundImageView) fragmentView
				.findViewById(R.id.head_roundImageView);

		// Initializes the shared loader with a default configuration before initUserInfo asks it
		// to display the avatar.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));

		initUserInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A null user means nobody is logged in; name and avatar then keep whatever the layout or
		// last display left.
		if (BaseActivity.uib != null) {
			nameTv.setText(BaseActivity.uib.Membername);
			imageLoader.displayImage(BaseActivity.uib.Pic, head_image,
					MyApplication.options_head);
		}
	}

	/**
	 * Fills name and avatar as soon as the view is built, before the first onResume repeats the
	 * same work.
	 */
	private void initUserInfo() {
		if (BaseActivity.uib != null) {
			nameTv.setText(BaseActivity.uib.Membername);
			imageLoader.displayImage(BaseActivity.uib.Pic, head_image,
					MyApplication.options_head);
		}
	}

	/**
	 * 退出登录确认对话框
	 */
	private void openDialog() {
		View layout = LayoutInflater
				.from(mActivity)
				.inflate(
						R.layout.logout_choose_dialog, null);
		// MATCH_PARENT in both dimensions makes the popup cover the whole screen around the dialog
		// content.
		final PopupWindow mPopupWindow = new PopupWindow(layout,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Fully transparent, so the popup's own background adds nothing over the inflated layout.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		mPopupWindow.setBackgroundDrawable(dw);
		// Focusable so the popup receives key input, including the back key.
		mPopupWindow.setFocusable(true);
		Button cancel = (Button) layout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		Button ok = (Button) layout.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				// Cleared before caching so the stored "UserinfoBean" entry becomes null too and a
				// later start does not restore the session.
				BaseActivity.uib = null;
				cacheManager.putObject("UserinfoBean", BaseActivity.uib);
				Intent intent = new Intent(mActivity, MainActivity.class);
				// If a MainActivity is already in the task, the activities above it are finished
				// and it is brought to the front.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Passed as the string "3", not as an int.
				intent.putExtra("curIndex", "3");
				mActivity.startActivity(intent);
			}
		});

		// The fragment view serves only as the anchor window; the popup is centered with zero
		// offsets.
		mPopupWindow.showAtLocation(fragmentView, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.uerinfo_linear:
			// The intent variable declared in this case is reused by later cases, since a switch
			// shares one scope.
			Intent intent = new Intent(mActivity, UserinfoActivity.class);
			startActivity(intent);
			break;
		case R.id.updatepsd_linear:
			intent = new Intent(mActivity, ChangePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.mypoints_linear:
			intent = new Intent(mActivity, UserPointActivity.class);
			startActivity(intent);
			break;
		case R.id.changepoints_linear:
			intent = new Intent(mActivity, PointsChangeActivity.class);
			startActivity(intent);
			break;
		case R.id.address_linear:
			intent = new Intent(mActivity, UserAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_logout_linear:
			openDialog();
			break;

		case R.id.seting_iv:
			intent = new Intent(mActivity, SettingActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

}
