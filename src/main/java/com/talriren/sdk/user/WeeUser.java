/*
 * Shows a login web page in a WebView and passes the decoded result to a callback the caller
 * supplies. start stores the app id and callback in static fields and launches this activity.
 * onCreate builds the login address from the stored id, and onResume loads it once. Any page load
 * whose address carries a weetoken parameter is decoded into a WeeUserToken, reported to the
 * callback and kept for getToken.
 */
package com.talriren.sdk.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Formatter;

import org.json.JSONException;
import org.json.JSONObject;

public class WeeUser extends Activity {
	final String loginUrl = "https://passport.login.example/app/login.php?layout=m&app_id=%d";
	private static String startUrl;
	private static int weeAppId;
	private static WeeUserCallBack callbackFunc;
	private boolean Started = false;
	private WebView webView;
	private static int ERROR_CODE = -1;
	private static int ERROR_CODE_INVALID_APPID = -2;
	private static WeeUserToken tokenData;	
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Formatter fmt = new Formatter(); 
		// weeAppId must already be set by start; for example, appId 42 fills %d to give an address
		// ending in app_id=42.
		startUrl = fmt.format(loginUrl, weeAppId).toString();
		fmt.close();
		
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarVisibility(true);
		
		setContentView(getResources().getIdentifier("wee_user", "layout", getPackageName()));
		
		webView = findViewById(getResources().getIdentifier("wee_user_browser", "id", getPackageName()));
		
		WebViewClient wc = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The token arrives as a parameter of a page address, so it is caught as the page
				// starts and not after it loads.
				if (url.indexOf("weetoken=") > 0){
					WeeUser.parseTokenData(url, WeeUser.this);
				}				
				super.onPageStarted(view, url, favicon);
			}			
		};
		webView.setWebViewClient(wc);
		
		WebChromeClient chromeClient = new WebChromeClient() {
	        public void onProgressChanged(WebView view, int progress) { 
	        	// Progress runs 0 to 100 here, and the window bar expects 0 to 10000, hence the
	        	// factor of 100.
	        	WeeUser.this.setProgress(progress * 100);
	        }
		};
		webView.setWebChromeClient(chromeClient);
		
		WebSettings websettings = webView.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setBuiltInZoomControls(false);
		websettings.setSupportZoom(false);
	}

	@Override
	public void onResume() {
		super.onResume();		
		// Started keeps the page from reloading each time the activity resumes after a pause.
		if (!Started){
			Started = true;
			// An "url" extra overrides the built login address, and start sets no extras.
			String url = getIntent().getStringExtra("url");
			if (null == url){
				url = startUrl;
			}
			webView.loadUrl(url);
		}		
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		callbackFunc.onCancel();
	}
	
	private static void parseTokenData(String url, Activity activity){
		String []urls = url.split("weetoken=");
		// For an address ending in "?weetoken=abc%3D&x=1", the split keeps "abc%3D&x=1", then
		// "abc%3D", which decodes to "abc=".
		String weetoken = Uri.decode(urls[1].split("&")[0]);
		String json = new String(Base64.decode(weetoken, Base64.DEFAULT));
		// The activity closes before parsing, so it also closes when the JSON fails.
		activity.finish();
		try {
			JSONObject userJson = new JSONObject(json);
			tokenData = new WeeUserToken();
			tokenData.u = userJson.getString("u");
			tokenData.t = userJson.getInt("t");
			tokenData.adult = userJson.getInt("adult");
			tokenData.sign = userJson.getString("sign");
			
			callbackFunc.onSuccess(tokenData);
			
		} catch (JSONException e) {
			// A missing key or a wrong type reports -1, and tokenData may then hold a partly
			// filled token.
			callbackFunc.onFailed(ERROR_CODE);
		}
	}

	public static void start(Activity parentActivity, int appId, WeeUserCallBack callBack){
		// A negative id fails at once with -2 and no activity starts, while zero is accepted.
		if (appId < 0 ){
			callBack.onFailed(ERROR_CODE_INVALID_APPID);
		}else{
			WeeUser.callbackFunc = callBack;
			WeeUser.weeAppId = appId;
			Intent t = new Intent();
			t.setClass(parentActivity, WeeUser.class);
			t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			parentActivity.startActivity(t);
		}		
	}
	
	/**
	 * Returns null until a token is decoded, and being static it outlives the activity.
	 */
	public static WeeUserToken getToken(){
		return tokenData;
	}
}
