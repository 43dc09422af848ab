// Replacement for xUtils 2 (not served by any registry): pauses image loading while a list scrolls,
// handed on to Universal Image Loader's listener of the same name.
package com.lidroid.xutils.bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PauseOnScrollListener extends com.nostra13.universalimageloader.core.listener.PauseOnScrollListener {

	public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
		super(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
	}
}
