/*
 * Stand-in for the WeePay billing SDK's callback interface, as UNIPay implements it.
 */
package com.talriren.sdk.pay;

import java.util.Map;

public interface WeePayCallBack {
	void onSuccess(Map<String, String> payResult);
	void onFailed(Map<String, String> payResult, int errorCode);
	void onCancel(Map<String, String> payResult);
}
