/*
 * Receives the outcome of a login: a token, an error code, or a cancel.
 */
package com.talriren.sdk.user;

public interface WeeUserCallBack {
	void onSuccess(WeeUserToken token);
	void onFailed(int code);
	void onCancel();
}
