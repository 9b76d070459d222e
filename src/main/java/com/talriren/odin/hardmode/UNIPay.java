/*
 * Receives payment outcomes from the pay SDK and shows a short toast with the price and the
 * outcome. It reports back by writing MainActivity's FeeStat, which CheckFeeStat turns into the
 * result the game polls.
 */
package com.talriren.odin.hardmode;

import android.app.AlertDialog;
import android.widget.Toast;

import com.talriren.sdk.pay.WeePay;
import com.talriren.sdk.pay.WeePayCallBack;

import java.util.Map;

public class UNIPay implements WeePayCallBack {

	MainActivity thisActivity;
	
	public AlertDialog.Builder dialog;

	public UNIPay(MainActivity act, AlertDialog.Builder dia) {
		super();
		this.thisActivity = act;
		this.dialog = dia;
	}

	@Override
	public void onSuccess(Map<String,String> payResult) {
		Toast toast=Toast.makeText(WeePay.parentActivity, payResult.get("goods_price") + " 支付成功", Toast.LENGTH_SHORT);
		toast.show();
		// Makes the next CheckFeeStat call return 0 once.
		thisActivity.FeeStat=0;
	}

	@Override
	public void onFailed(Map<String,String> payResult, int errorCode) {
		Toast toast=Toast.makeText(WeePay.parentActivity, payResult.get("goods_price") + " 支付失败，错误代码：" + errorCode, Toast.LENGTH_SHORT);
		toast.show();
		// Ends the wait; CheckFeeStat then reports -1, the same as idle, so failure and cancel
		// look alike to the game.
		thisActivity.FeeStat=-1;
	}

	@Override
	public void onCancel(Map<String, String> payResult) {
		Toast toast=Toast.makeText(WeePay.parentActivity, payResult.get("goods_price") + " 支付已取消", Toast.LENGTH_SHORT);
		toast.show();
		thisActivity.FeeStat=-1;
	}
}
