/*
 * Bridges a Unity game to a login and payment SDK through polling. Login and Pay return "1" at
 * once and start the SDK on the UI thread. Their outcomes land in ProcStat and ProcRdStr (via
 * mHandler) and in FeeStat (via UNIPay). The game reads them by calling CheckStat and CheckFeeStat
 * repeatedly. A successful login stores the username that later Pay calls send.
 */
package com.talriren.odin.hardmode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;
import com.talriren.sdk.pay.WeePay;
import com.talriren.sdk.user.WeeUser;
import com.talriren.sdk.user.WeeUserCallBack;
import com.talriren.sdk.user.WeeUserToken;

import java.util.HashMap;
import java.util.Random;

public class MainActivity extends UnityPlayerActivity {

	//平台配置给的appid（游戏id）
	public static final int weeAppID = 501;
	//平台配置的默认为001，不要改
	public static final String weePlatformID = "001";
	
	Activity thisActivity;
	String payPrice;
	String payDescription;
	String paySerialNo;
	Random rnd = new Random();
	UNIPay uni = new UNIPay(this, null);
	String ProcRdStr = "";
	/**
	 * Login state: -1 idle, 1 waiting, 0 result ready in ProcRdStr; volatile so a write on one
	 * thread is seen by a poller on another.
	 */
	volatile int ProcStat=-1;
	/**
	 * Payment state: -1 idle, failed or cancelled, 2 waiting, 0 paid; UNIPay sets it to 0 or -1.
	 */
	volatile int FeeStat=-1;
	
	String uname = "";
	String sign = "";
	
	String zoneID = "";
	String gameZoneID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		thisActivity = this;
				
		//保持屏幕常亮
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns b when the two are equal.
	 */
	public int Max(int a, int b){
		return a<=b?b:a;
	}
	
	public void More(){
	}
	
	/**
	 * Sets ProcStat to 1 and returns before the SDK answers; the outcome is read later through
	 * CheckStat.
	 */
	public String Login() {
		ProcStat=1;
		thisActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {



				WeeUser.start(thisActivity,weeAppID, new WeeUserCallBack() {
					@Override
					public void onSuccess(WeeUserToken userInfo) {
								// The success string is a JSON-style array: 0, 0, then the quoted
								// username, token field t, adult flag and sign.
								int conID = 0;
								int succ = 1;
								String str = "[" + conID + ", " + 0 + ", " + "\"" + userInfo.u
										+ "\",\"" + userInfo.t +
										"\",\""+userInfo.adult+"\",\""+userInfo.sign
										+ "\"]";
								uname=userInfo.u;
								// arg1 is 0 here and in both other branches, so mHandler stores
								// every outcome; the handler does not read arg2 (1, -1 or 0).
								mHandler.obtainMessage(1, 0, succ, str).sendToTarget();

					}

					@Override
					public void onFailed(int code) {
						// Failure yields [-1, code]; cancel yields [-2, 0].
						mHandler.obtainMessage(1, 0, -1, "[-1, " + code + "]")
							.sendToTarget();
					}

					@Override
					public void onCancel() {
						mHandler.obtainMessage(1, 0, 0, "[-2, 0]").sendToTarget();
					}
				});

			}
		});

		return "1";	
	}
	
	public String Pay(String pricetxt,String keytxt,String destxt,String zid) {
		
		ProcStat = 2;
		FeeStat = 2;
		thisActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// An empty price aborts: both states go back to -1 so pollers see idle, and an
				// alert is shown.
				if (pricetxt.length()==0) {
					ProcStat = -1;
					FeeStat = -1;
					new AlertDialog.Builder(thisActivity).setTitle("\u9365\u0444\u7236\u7481\u7248\u656e\u6d60\ufffd").setMessage("\u93c0\ue219\u7caf\u95bf\u6b12\ue1e4").show();
				} else {
					zoneID = zid;
					payPrice = pricetxt;
					payDescription = destxt;
					paySerialNo = keytxt;
					
					// int plus String concatenates: app id 501, "001" and zone "3" give "5010013".
					gameZoneID = weeAppID+weePlatformID+zoneID;
				
					// The username entry uses uname from the last successful Login, or the empty
					// string if none has succeeded.
					HashMap <String, String>payParams= new HashMap <String, String>();
					
					//游戏id
					payParams.put("app_id", ""+weeAppID);
					// 游戏价格
					payParams.put("goods_price", payPrice);
					// 游戏订单序列ID
					payParams.put("cp_order_id", paySerialNo);
					// 游戏玩家ID
					payParams.put("username", uname);
					// 游戏分区ID
					payParams.put("server_id", gameZoneID);
					// 游戏物品标题
					payParams.put("goods_title", payDescription);
					// 游戏物品描述
					payParams.put("goods_desc", payDescription);


					final AlertDialog.Builder dialog = new AlertDialog.Builder(thisActivity);
					dialog.setTitle("\u9365\u0444\u7236\u7481\u7248\u656e\u6d60\ufffd");
					uni.dialog = dialog;
					try {

						// UNIPay receives the result asynchronously and moves FeeStat off 2.
						WeePay.pay(thisActivity,payParams,uni);

					} catch (Exception e) {
					}
				}
			}
		});
		return "1";
	}
	
	/**
	 * Built on the thread that creates the activity, so handleMessage runs on that thread's
	 * looper; only messages with arg1 == 0 are acted on.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String retval = (String) msg.obj;
			int errcode = msg.arg1;
			if (errcode == 0) {
				ProcRdStr = retval;
				ProcStat = 0;
			}
		}
	};
	
	/**
	 * Returns -1 when idle and "0" while waiting; a ready result is returned once and the state
	 * reset to -1, so the next call gets "-1".
	 */
	public String CheckStat() {
		if (ProcStat==-1){
			return "-1";
		} else if (ProcStat==0){
			ProcStat=-1;
			return ProcRdStr;
		} else {
			return "0";
		}
	}
	
	/**
	 * Returns 2 while waiting and -1 when idle or unpaid; 0 for a payment is reported once, then
	 * reset to -1.
	 */
	public int CheckFeeStat() {
		if (FeeStat==-1){
			return -1;
		} else if (FeeStat==0){
			FeeStat=-1;
			return 0;
		} else {
			return 2;
		}
	}
}
