package com.valvarel.haierwireless.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调的类
 */
public class WXEntryActivity extends WXCallbackActivity {

}
