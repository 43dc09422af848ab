// Stand-in for the QQ SDK (not served by any registry), a sign-in service: the outcome of a call.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
