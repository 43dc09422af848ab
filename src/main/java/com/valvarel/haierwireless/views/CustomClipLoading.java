/*
 * Animates a ClipDrawable loading image by raising its level on a repeating timer and wrapping
 * back to zero. The timer thread only advances mProgress and posts a message. The handler, bound
 * to the thread that built the view, applies that progress to the drawable. start and stop create
 * and cancel the timer, and stop also resets progress.
 */
package com.valvarel.haierwireless.views;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valvarel.haierwireless.R;

import java.util.Timer;
import java.util.TimerTask;

public class CustomClipLoading extends FrameLayout {
	
	private ClipDrawable mClipDrawable;
	private Timer mTimer;
	private static final int MAX_PROGRESS = 10000;
	private int mProgress = 0;
	private ImageView imageView;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the view must be
	 * created on a thread that has one, normally the UI thread. The message's what value is not
	 * read.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			mClipDrawable.setLevel(mProgress);
		}
	};
	
	public CustomClipLoading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public CustomClipLoading(Context context) {
		this(context, null, 0);
	}
	
	public CustomClipLoading(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.custom_loading, null);
		addView(view);
		imageView = (ImageView)findViewById(R.id.iv_progress);
		// The cast requires the image in custom_loading to be a ClipDrawable, otherwise it throws
		// ClassCastException.
		mClipDrawable = (ClipDrawable)imageView.getDrawable();
	}
	
	public void setBg(int source) {
		if(imageView != null) {
			imageView.setBackgroundResource(source);
		}
	}
	
	public void start() {
		if(mTimer == null) {
			// A cancelled Timer cannot be rescheduled, so stop() drops it and start() builds a new
			// one; calls made while the timer is running do nothing.
			mTimer = new Timer();
			setTimerTask();
		}
	}
	
	public void stop() {
		if(mTimer != null) {
			mProgress = 0;
			// A message already queued may still run after cancel and set the level once more, now
			// to 0.
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	private void setTimerTask() {
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0x123);
				if(mProgress > MAX_PROGRESS) {
					mProgress = 0;
				}
				// mProgress climbs by 80 every 25 ms until it passes MAX_PROGRESS at 10080, after
				// 126 ticks or about 3.15 s. The following tick resets it to 0 before adding 80
				// again.
				mProgress += 80;
			}
		}, 0, 25);
	}
}
