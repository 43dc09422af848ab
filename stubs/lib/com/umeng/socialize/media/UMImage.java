// Stand-in for the Umeng social SDK (not served by any registry), a share service: a picture to share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public final int resourceId;

	public UMImage(Context context, int resourceId) {
		this.resourceId = resourceId;
	}
}
