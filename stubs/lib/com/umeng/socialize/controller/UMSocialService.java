// Stand-in for the Umeng social SDK (not served by any registry), a share service: the share content, handed to the phone's
// share sheet.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String content;

	UMSocialService() {
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	/** The stand-in shares the text alone. */
	public void setShareMedia(UMImage image) {
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content);
		activity.startActivity(Intent.createChooser(send, null));
	}

	public SocializeConfig getConfig() {
		return config;
	}
}
