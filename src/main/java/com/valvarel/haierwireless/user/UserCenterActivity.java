/*
 * Shows the user tab: a logged-out panel with login and settings buttons, or, for a logged-in
 * user, profile, grade and score fields loaded from the member-info endpoint. It also runs a
 * right-side sliding menu that hosts a UserCenterFragment. The user record lives in the static
 * BaseActivity.uib and is re-read on every resume. A successful fetch writes it back there, into
 * the CacheManager and into UserConstants, so other screens see the new values. Share,
 * questionnaire and double-back-to-exit handling also sit here, and the share handlers are
 * registered again before each share panel opens.
 */
package com.valvarel.haierwireless.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.valvarel.haierwireless.ExitApplication;
import com.valvarel.haierwireless.MyApplication;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.activitys.LoginActivity;
import com.valvarel.haierwireless.beans.UserinfoBean;
import com.valvarel.haierwireless.content.UserConstants;
import com.valvarel.haierwireless.slidingmenu.SlidingFragmentActivity;
import com.valvarel.haierwireless.slidingmenu.SlidingMenu;
import com.valvarel.haierwireless.user.fragment.UserCenterFragment;
import com.valvarel.haierwireless.utils.AnalysisJsonUtil;
import com.valvarel.haierwireless.utils.CacheManager;
import com.valvarel.haierwireless.utils.DensityUtil;
import com.valvarel.haierwireless.utils.ShrfUtils;
import com.valvarel.haierwireless.utils.Tools;
import com.valvarel.haierwireless.views.CommonDialog;
import com.valvarel.haierwireless.views.RoundImageView;

public class UserCenterActivity extends SlidingFragmentActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_mymessage)
	private ImageView iv_mymessage;
	@ViewInject(R.id.btn_login)
	private Button btn_login;
	@ViewInject(R.id.ll_unlogin)
	private LinearLayout ll_unlogin;
	@ViewInject(R.id.ll_login)
	private LinearLayout ll_login;
	@ViewInject(R.id.btn_setting)
	private ImageButton btn_setting;
	@ViewInject(R.id.user_more_iv)
	private ImageView userMoreIv;
	//分享
	@ViewInject(R.id.btn_share)
	private Button btn_share;
	/**
	 * Obtained from the SlidingFragmentActivity in initSlidingMenu, which onCreate calls before
	 * any resume, so onResume, onClick and onKeyDown can use it without a null check.
	 */
	private SlidingMenu slidingMenu;

	@ViewInject(R.id.head_roundImageView_user_tab_layout)
	private RoundImageView iv_avator;
	@ViewInject(R.id.shop_iv_linear) //用户标签界面积分兑换线性布局
	private LinearLayout shop_iv_linear;
	@ViewInject(R.id.shop_iv) //用户标签界面积分兑换图标
	private ImageView shopIv;
	@ViewInject(R.id.quest_iv) //用户标签界面问卷调查图标
	private ImageView quest_iv;
	@ViewInject(R.id.rl_user_tab_title)
	private RelativeLayout rl_user_tab_title;
	@ViewInject(R.id.shop_iv_parent_linear) //用户积分兑换与问卷调查的父布局
	private LinearLayout shop_iv_parent_linear;
	@ViewInject(R.id.questsuvey_linear) //问卷调查
	private LinearLayout questsuvey_linear;

	@ViewInject(R.id.tv_username)
	private TextView tv_username;
	@ViewInject(R.id.tv_grade)
	private TextView tv_grade;
	@ViewInject(R.id.tv_leftsocre)
	private TextView tv_leftsocre;
	@ViewInject(R.id.tv_sumsocre)
	private TextView tv_sumsocre;
	private ImageLoader imageLoader;
	private UserCenterFragment userFragment;
	public BitmapUtils bitmapUtils;
	/**
	 * Preference store that holds the questionnaire flag read in onClick.
	 */
	private ShrfUtils shrfs = null;
	private String isQuestSuvey = null;
	private Activity mActivity = null;
	public String uniqCode = null;
	private CommonDialog loadingDialog;
	//用户信息
	private UserinfoBean uib;
	private Tools tools = Tools.getInstance();
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; zero means no such
	 * press yet, so the first press always shows the toast.
	 */
	private long exitTime = 0;
	private CacheManager cacheManager;

	/**
	 * One social service instance is kept for the activity's life, so share content and handlers
	 * set in initShareMode stay on it until openShare and onActivityResult use them.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Registers the activity with ExitApplication, so the exit() call from the back key can
		// close it along with the others.
		ExitApplication.getInstanse().addActivity(this);
		mActivity = this;
		uniqCode = tools.getAndroidUniqueId(mActivity);
		// Takes the logged-in user shared through BaseActivity; null means not logged in and
		// decides which panel init shows.
		uib=BaseActivity.uib;

		//设置SlidingMenuView
		setBehindContentView(R.layout.sliding_menu_menu);
		setContentView(R.layout.user_tab_layout);

		// Must follow setContentView, because the @ViewInject ids are looked up in the inflated
		// content layout.
		ViewUtils.inject(this);
		imageLoader = ImageLoader.getInstance();
		shrfs = new ShrfUtils(getApplicationContext());
		// CacheManager has to be initialised before instance() is asked for the shared cache.
		CacheManager.init(this);
		cacheManager = CacheManager.instance();
		bitmapUtils = new BitmapUtils(this);
		// customize the SlidingMenu
		initSlidingMenu();
	}

	@Override
	protected void onResume() {
		// Re-read on every resume because another screen, such as the login screen, may have set
		// or cleared the shared user since this one paused.
		uib=BaseActivity.uib;
		init();
		//获取用户信息
		if(ExitApplication.isPageInfoFlush){
			// The flag is cleared before the request so that the refresh runs once per time it is
			// set.
			ExitApplication.isPageInfoFlush=false;
			getUserinfo();
		}

		//未登录状态关闭SlidingMenu侧滑菜单
		if(uib==null){
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}else{
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}

		super.onResume();
	}
	/**
	 * Shows one of the two panels according to uib and attaches click listeners for the controls
	 * of the visible panel. Share and questionnaire listeners are attached in both states. When a
	 * user is present it also starts a profile fetch, so each resume of a logged-in screen
	 * refreshes the profile.
	 */
	private void init() {
		if (uib == null) {
			ll_unlogin.setVisibility(View.VISIBLE);
			ll_login.setVisibility(View.GONE);
			shop_iv_parent_linear.setVisibility(View.GONE);
			rl_user_tab_title.setVisibility(View.GONE);
			btn_login.setOnClickListener(this);
			btn_setting.setOnClickListener(this);
		} else {
			ll_unlogin.setVisibility(View.GONE);
			ll_login.setVisibility(View.VISIBLE);
			shop_iv_parent_linear.setVisibility(View.VISIBLE);
			rl_user_tab_title.setVisibility(View.VISIBLE);
			getUserinfo();
			shop_iv_linear.setOnClickListener(this);
			shopIv.setOnClickListener(this);
			userMoreIv.setOnClickListener(this);
			iv_mymessage.setOnClickListener(this);
		}
		btn_share.setOnClickListener(this);
		questsuvey_linear.setOnClickListener(this);
		quest_iv.setOnClickListener(this);		
	}

	//获取用户信息
	private void getUserinfo() {

		String url = "https://api.example/appPort/GetMemberInfo";
		// Passes 200000 ms (200 s) to HttpUtils as the request timeout.
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("memberid", uib.Memberid);
		// A cache expiry of zero keeps any earlier reply from being reused, so every call gets
		// fresh scores.
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// A new dialog is built only when none is showing, so overlapping requests
						// share one visible dialog. It is not cancelable, so the user waits until
						// success or failure dismisses it.
						if(loadingDialog==null||!loadingDialog.isShowing()){
							loadingDialog = new CommonDialog(mActivity);
							loadingDialog.setTitleDismiss();
							loadingDialog.setContentLayout(R.layout.common_loading_dialog_layout);
							loadingDialog.setCancelable(false);
							loadingDialog.show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("UserCenter", responseInfo.result);
						if(loadingDialog != null  &&  loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						UserinfoBean bean = AnalysisJsonUtil.getUserInfoBean(responseInfo.result);
						// A reply that does not parse into a bean leaves the old user and views
						// untouched.
						if(bean!=null){
							uib=bean;
							// Writing back to BaseActivity.uib and the cache under "UserinfoBean"
							// lets other screens and later launches see the refreshed record.
							BaseActivity.uib=uib;
							cacheManager.putObject("UserinfoBean", uib);
							bitmapUtils.display(iv_avator, uib.Pic);
							// The image loader is given a default configuration before use, and
							// the avatar is then shown with the head-image options from
							// MyApplication.
							imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
							imageLoader.displayImage(uib.Pic, iv_avator, MyApplication.options_head);
							tv_username.setText(uib.Membername);
							// These static copies are what UserPointActivity reads for its totals,
							// so they must be set here before that screen opens.
							UserConstants.grade=uib.Grade;
							UserConstants.leftscore=uib.Leftscore;
							UserConstants.score=uib.Score;
							tv_grade.setText(uib.Grade);
							tv_leftsocre.setText(uib.Leftscore);
							Log.d("UserCenter", "setText");
							tv_sumsocre.setText(uib.Score);
						}
					}

					@Override
					public void onFailure(HttpException httpException, String faile) {
						// On failure only the dialog is closed; the views keep whatever they
						// showed before.
						if(loadingDialog != null  &&  loadingDialog.isShowing())
							loadingDialog.dismiss();
					}

				});
	}


	// customize the SlidingMenu
	private void initSlidingMenu() {

		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setSecondaryMenu(R.layout.sliding_menu_menu2);
		// 在menu_frame_two中显示UserCenterFragment
		userFragment = new UserCenterFragment();

		// 如需传值给Fragment
		Bundle userBundle = new Bundle();
		userBundle.putString("uername", "");
		userBundle.putString("useravater", "");
		userFragment.setArguments(userBundle);
		// commitAllowingStateLoss lets the replace go through even if the activity state has
		// already been saved, where a plain commit would throw.
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.menu_frame_two, userFragment).commitAllowingStateLoss();

		// 270 dp is converted to pixels, so the menu is the same physical width on every screen
		// density.
		slidingMenu.setBehindWidth(DensityUtil.dip2px(mActivity, 270));// 设置SlidingMenu菜单的宽度
		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener(){
			@Override
			public void onClose() {
				// This runs on every close, whatever touch mode onResume chose from the login
				// state.
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			}

		});
	}

	/**
	 * Dispatches the clicks of the views registered in init. The two icon cases call performClick
	 * on their parent rows, so an icon and its row share one handler.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:

			Intent intent = new Intent(mActivity,LoginActivity.class);
			startActivity(intent);
			break;

		case R.id.iv_mymessage:
			Intent intent_mymessage = new Intent(mActivity,MyMessageActivity.class);
			startActivity(intent_mymessage);
			break;

		case R.id.user_more_iv:
			if (slidingMenu.isMenuShowing()) {
				slidingMenu.showContent();
			} else {
				slidingMenu.showSecondaryMenu();
			}
			break;

		case R.id.btn_setting:
			Intent intent_setting = new Intent(mActivity,SettingActivity.class);
			startActivity(intent_setting);
			break;
		case R.id.shop_iv_linear:
			Intent shop_intent = new Intent(mActivity,PointsChangeActivity.class);
			startActivity(shop_intent);
			break;
		case R.id.shop_iv:
			shop_iv_linear.performClick();
			break;
		case R.id.questsuvey_linear:
			// The stored flag defaults to "0". Only the value "1" shows the result toast instead
			// of opening the questionnaire.
			isQuestSuvey=shrfs.readOut("isQuestSuvey","0");
			if ("1".equals(isQuestSuvey)) {
				tools.toastShort(getApplicationContext(), R.string.isQuestSuveyResult);
			}else{
				Intent questIntent = new Intent(mActivity,QuestSuveyActivity.class);
				startActivity(questIntent);
			}
			break;
		case R.id.quest_iv:
			questsuvey_linear.performClick();
			break;
		case R.id.btn_share:
			// The handlers and content are rebuilt on each tap, so the share text reflects the
			// current login state and grade.
			initShareMode();
			openShare();
			break;
		}

	}
	/**
	 * Back first closes an open menu. Otherwise two presses within 2000 ms exit the app. Example:
	 * a press at 10000 ms with exitTime 0 gives a gap of at least 2000, so it toasts and stores
	 * 10000. A press at 11500 ms gives a gap of 1500, so it exits. A press at 12500 ms instead
	 * would toast again. The event is consumed in every back case.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (slidingMenu.isMenuShowing() ) {
				slidingMenu.showContent();
			} else if (System.currentTimeMillis() - exitTime >= 2000) {
				tools.toastShort(getApplicationContext(), R.string.ClickExitAgain);
				exitTime = System.currentTimeMillis();
			} else {
				ExitApplication.getInstanse().exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Chooses one of three share texts: no user, a user with a blank grade field, or a user with a
	 * grade. Then it sets the logo image and registers four share targets, all pointing at the
	 * same app URL. The two last handlers use the same id and key, and setToCircle(true) is what
	 * tells them apart.
	 */
	private void initShareMode(){
		String shareAppUrl = getResources().getString(R.string.shareAppUrl);
		//分享内容
		if (uib==null) {
			mController.setShareContent("快来体验超酷的无线充电，一起来参与吧！"+shareAppUrl);
		}else{
			// The cast assumes the grade view holds a plain String; blank text, even whitespace
			// only, selects the text without a grade.
			String grade = (String)tv_grade.getText();
			if (grade.equals("")  ||  grade.trim().equals("")) {
				mController.setShareContent("我正在"+UserConstants.localCity+"体验超酷的无线充电，一起来参与吧！"+shareAppUrl);
			}else{
				mController.setShareContent("我是"+ UserConstants.grade+",我正在" +
						UserConstants.localCity+"体验超酷的无线充电，一起来参与吧！"+shareAppUrl);
			}
		}
		//分享图片
		mController.setShareMedia(new UMImage(mActivity, R.drawable.ble_logo));

		//添加QQ分享
		String QQAppID = getResources().getString(R.string.QQAppID);
		String QQAppKey = getResources().getString(R.string.QQAppKey);
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity, QQAppID, QQAppKey);
		qqSsoHandler.setTargetUrl(shareAppUrl);
		qqSsoHandler.addToSocialSDK();

		//添加QQ空间分享
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity, QQAppID, QQAppKey);
		qZoneSsoHandler.setTargetUrl(shareAppUrl);
		qZoneSsoHandler.addToSocialSDK();

		//添加微信分享
		String WXAppID = getResources().getString(R.string.WXAppID);
		String WXAppKey = getResources().getString(R.string.WXAppKey);
		UMWXHandler wxHandler = new UMWXHandler(mActivity, WXAppID, WXAppKey);
		wxHandler.setTargetUrl(shareAppUrl);
		wxHandler.addToSocialSDK();

		//添加微信朋友圈分享
		UMWXHandler wxCircleHandler = new UMWXHandler(mActivity, WXAppID, WXAppKey);
		wxCircleHandler.setTargetUrl(shareAppUrl);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

	}

	//打开分享面板
	private void openShare(){
		mController.openShare(mActivity, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is handed to the share handler that matches the request code, so the share
		// authorization it started can finish; other request codes are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
