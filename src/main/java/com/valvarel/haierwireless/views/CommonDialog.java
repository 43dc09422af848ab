/*
 * Builds a dialog on a fixed frame with an optional title row and a content area. The content area
 * holds either a caller-supplied layout or a default message layout with up to three buttons.
 * Callers set the message, button texts and listeners before show(), because show() reads them to
 * decide which buttons appear and registers this class as their click handler. onClick then
 * forwards each press to the matching listener. With a custom layout, show() skips button setup,
 * and both show paths catch window token and state exceptions and dismiss instead.
 */
package com.valvarel.haierwireless.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvarel.haierwireless.R;

public class CommonDialog extends Dialog implements View.OnClickListener{
	private String positiveBtnTxt;
	private String prepareBtnTxt;
	private String cancelBtnTxt;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener cancelListener;
	private DialogInterface.OnClickListener prepareListener;
	/**
	 * Last message accepted by setMessage or setMessage2; show() configures buttons only when it
	 * is non-empty.
	 */
	private CharSequence showMsg;
	private FrameLayout dialog_content;
	private RelativeLayout dialog_title_layout;
	private TextView dialog_title;
	/**
	 * Non-zero once setContentLayout has run, which makes show() skip button setup.
	 */
	private int customLayoutId;
	/**
	 * Text size for the message views; 0 keeps the size from the layout. It is applied inside
	 * setMessage, so it must be set before that call.
	 */
	private float mMessageTextSize = 0;

	public void setMessageTextSize(float size){
		mMessageTextSize = size;
	}

	public CommonDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog);
		initView();
	}

	public CommonDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setContentView(R.layout.dialog);
		initView();
	}

	public CommonDialog(Context context) {
		this(context,R.style.YaoDianDialog);
	}

	private void initView() {
		dialog_title_layout = (RelativeLayout) findViewById(R.id.dialog_title_layout);
		dialog_title = (TextView) findViewById(R.id.dialog_title_txt);
		dialog_content = (FrameLayout) findViewById(R.id.dialog_content);
		// The title row starts hidden; setTitle makes it visible.
		setTitleDismiss();
	}

	@Override
	public void setTitle(CharSequence mTitleStr) {
		dialog_title.setText(mTitleStr);
		dialog_title_layout.setVisibility(View.VISIBLE);
	}

	public void setTitleDismiss() {
		dialog_title_layout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// In show(), each button gets this handler only when its own listener is set, so a
		// dispatched click finds that listener non-null unless it is cleared afterwards.
		switch (v.getId()) {
			case R.id.btn_ok:
				positiveListener.onClick(this, R.id.btn_ok);
				break;
			case R.id.btn_cancel:
				cancelListener.onClick(this, R.id.btn_cancel);
				break;
			case R.id.btn_prepare:
				prepareListener.onClick(this,R.id.btn_cancel);
		}
	}

	private static final int default_layout_id = R.layout.common_default_dialog_layout;

	public void setContentLayout(int id) {
		customLayoutId = id;
		// Inflating with a null parent drops the layout_ attributes of the layout's root. The new
		// view replaces whatever the content area held, including a default message layout.
		View layout = getLayoutInflater().inflate(id, null);
		dialog_content.removeAllViews();
		dialog_content.addView(layout);
	}

	@Override
	public void show() {
		// A custom layout handles its own controls, so the button logic below is skipped.
		if (customLayoutId != 0) {
			try{
			super.show();
			}catch(WindowManager.BadTokenException e){
				dismiss();
			}catch(IllegalStateException e1){
				dismiss();
			}
			return;
		}

		// Buttons are configured only when a message was set; otherwise they stay as the layout
		// defines them.
		if (showMsg != null && !"".equals(showMsg)) {
		LinearLayout ok_cancel_layout = (LinearLayout) findViewById(R.id.ok_cancel_layout);
		Button okBtn = (Button) findViewById(R.id.btn_ok);
		Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
		Button prepareBtn = (Button) findViewById(R.id.btn_prepare);
		// With no OK and no cancel listener, the OK/cancel row is hidden and the single prepare
		// button appears only if it has a listener. If none of the three listeners is set, no
		// button is shown.
		if (positiveListener == null && cancelListener == null) {
			ok_cancel_layout.setVisibility(View.GONE);
			prepareBtn.setVisibility(View.VISIBLE);
			if(prepareListener == null){
				prepareBtn.setVisibility(View.GONE);
			}else{
				if(prepareBtnTxt != null && !prepareBtnTxt.equals("")){
					prepareBtn.setText(prepareBtnTxt);
				}
				prepareBtn.setOnClickListener(this);
			}
		} else {
			ok_cancel_layout.setVisibility(View.VISIBLE);
			prepareBtn.setVisibility(View.GONE);
			if (positiveListener == null) {
				okBtn.setVisibility(View.GONE);
			} else {
				okBtn.setOnClickListener(this);
				if(positiveBtnTxt != null && !positiveBtnTxt.equals("")){
					okBtn.setText(positiveBtnTxt);
				}
				okBtn.setVisibility(View.VISIBLE);
			}
			// Without a cancel listener the OK button gets the login_btn_click background, even if
			// OK itself is hidden.
			if (cancelListener == null) {
				cancelBtn.setVisibility(View.GONE);
				okBtn.setBackgroundResource(R.drawable.login_btn_click);
			} else {
				if(cancelBtnTxt != null && !cancelBtnTxt.equals("")){
					cancelBtn.setText(cancelBtnTxt);
				}
				cancelBtn.setOnClickListener(this);
				cancelBtn.setVisibility(View.VISIBLE);
			}
		}
		}
		//使用try...catch包裹来避免异常导致的crash
		try{
		// BadTokenException comes from a window token that is no longer valid, for example after
		// the host activity has finished.
		super.show();
		}catch(WindowManager.BadTokenException e){
			dismiss();
		}catch(IllegalStateException e1){
			dismiss();
		}
	}

	public TextView setMessage(CharSequence msg) {
		TextView default_dialog_content_txt;
		// Null or empty input returns null and leaves the previous message and view untouched.
		if (msg == null || "".equals(msg)) {
			return null;
		}

		showMsg = msg;

		default_dialog_content_txt = (TextView) findViewById(R.id.default_dialog_content_txt);

		// The message view exists only if the default layout is already in the content area;
		// otherwise it is inflated here, replacing any custom content.
		if (default_dialog_content_txt != null) {
			if (mMessageTextSize != 0) {
				default_dialog_content_txt.setTextSize(mMessageTextSize);
			}
			default_dialog_content_txt.setText(msg);
			NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
			// The span is applied only when the stored text is Spannable, which depends on the
			// TextView's buffer type and on msg.
			if (default_dialog_content_txt.getText() instanceof Spannable) {
				Spannable s = (Spannable) default_dialog_content_txt.getText();
				s.setSpan(mNoUnderlineSpan, 0, s.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		} else {
			View layout = getLayoutInflater().inflate(default_layout_id, null);
			dialog_content.removeAllViews();
			dialog_content.addView(layout);
			default_dialog_content_txt = (TextView) findViewById(R.id.default_dialog_content_txt);
			if (mMessageTextSize != 0) {
				default_dialog_content_txt.setTextSize(mMessageTextSize);
			}
			default_dialog_content_txt.setText(msg);
			NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
			if (default_dialog_content_txt.getText() instanceof Spannable) {
				Spannable s = (Spannable) default_dialog_content_txt.getText();
				s.setSpan(mNoUnderlineSpan, 0, s.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}

		return default_dialog_content_txt;
	}

	public TextView setMessage2(CharSequence msg) {
		TextView default_dialog_content_txt;
		if (msg == null || "".equals(msg)) {
			return null;
		}

		showMsg = msg;

		// Shows msg in the second message view, makes that view visible and fixes the first
		// message view at 15sp; mMessageTextSize applies only to the second view.
		default_dialog_content_txt = (TextView) findViewById(R.id.default_dialog_content_txt2);
		TextView default_dialog_content_txt1 = (TextView) findViewById(R.id.default_dialog_content_txt);
		default_dialog_content_txt1.setTextSize(15);
		default_dialog_content_txt.setVisibility(View.VISIBLE);

		if (default_dialog_content_txt != null) {
			if (mMessageTextSize != 0) {
				default_dialog_content_txt.setTextSize(mMessageTextSize);
			}
			default_dialog_content_txt.setText(msg);
			NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
			if (default_dialog_content_txt.getText() instanceof Spannable) {
				Spannable s = (Spannable) default_dialog_content_txt.getText();
				s.setSpan(mNoUnderlineSpan, 0, s.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		} else {
			View layout = getLayoutInflater().inflate(default_layout_id, null);
			dialog_content.removeAllViews();
			dialog_content.addView(layout);
			default_dialog_content_txt = (TextView) findViewById(R.id.default_dialog_content_txt2);
			if (mMessageTextSize != 0) {
				default_dialog_content_txt.setTextSize(mMessageTextSize);
			}
			default_dialog_content_txt.setText(msg);
			NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
			if (default_dialog_content_txt.getText() instanceof Spannable) {
				Spannable s = (Spannable) default_dialog_content_txt.getText();
				s.setSpan(mNoUnderlineSpan, 0, s.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}

		return default_dialog_content_txt;
	}

	/**
	 * Paints black text with the underline turned off wherever the span covers, despite extending
	 * UnderlineSpan.
	 */
	class NoUnderlineSpan extends UnderlineSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.BLACK);
			ds.setUnderlineText(false);
		}
	}

	public void setCancelBtnListener(DialogInterface.OnClickListener listener) {
		cancelListener = listener;
	}

	public void setPositiveBtnListener(DialogInterface.OnClickListener listener) {
		positiveListener = listener;
	}

	public void setPrepareBtnListener(DialogInterface.OnClickListener listener) {
		prepareListener = listener;
	}

	/**
	 * Null or empty text is ignored, so the layout's label or an earlier value stays; the cancel
	 * and prepare setters below follow the same rule.
	 */
	public void setPositiveBtnTxt(String txt){
		if(txt != null && !"".equals(txt)){
			positiveBtnTxt = txt;
		}
	}

	public void setCancelBtnTxt(String txt){
		if(txt != null && !"".equals(txt)){
			cancelBtnTxt = txt;
		}
	}

	public void setPrepareBtnTxt(String txt){
		if(txt != null && !"".equals(txt)){
			prepareBtnTxt = txt;
		}
	}

	public TextView getDefaultText(){
		// Returns null while the default message layout is not in the dialog.
		return (TextView) findViewById(R.id.default_dialog_content_txt);
	}
	
	public ViewGroup getContentView() {
		return dialog_content;
	}

	/**
	 * 获取显示信息
	 * 
	 * @return
	 */
	public String getMessage() {
		// Throws NullPointerException unless setMessage or setMessage2 has accepted a message
		// first.
		return showMsg.toString();
	}
}
