/*
 * Stand-in for the WeePay billing SDK, which is not part of this project and is not rebuilt.
 * It charges nobody: every order is reported unpaid through onFailed, with the order's params
 * as the result, unless a test sets paid.
 */
package com.talriren.sdk.pay;

import android.app.Activity;

import java.util.Map;

public class WeePay {
	/** The error code that this stand-in reports for an order it did not charge. */
	public static final int ERROR_NOT_PAID = -1;

	/** The activity of the last payment, for the caller's toasts. */
	public static Activity parentActivity;

	/** False unless a test sets it; then orders are reported as paid. */
	public static boolean paid = false;

	public static void pay(Activity activity, Map<String, String> params, WeePayCallBack callBack) {
		parentActivity = activity;
		if (paid) {
			callBack.onSuccess(params);
		} else {
			callBack.onFailed(params, ERROR_NOT_PAID);
		}
	}
}
