/*
 * Runs an online exam page in a WebView and treats the page's JavaScript alert as its result
 * signal. The page URL carries stam, the time the screen was created, as a query value, and a
 * retry reuses the same value. An alert whose text is exactly 20 records a pass for the phone
 * through examPass and offers a login button, and any other text offers either a reload or a
 * dismiss. phone must arrive in the Intent extras under the key phone.
 */
package com.pelvolix.ksbsender.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.dialog.CustomDialog;
import com.pelvolix.ksbsender.hleper.NetworkHelper;
import com.pelvolix.ksbsender.utils.URLutils;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

public class ExamActivity extends Activity {
	
	private static final String TAG = "---------->TAG";
	private WebView webView1;
	private ProgressBar progressBar1;
	/**
	 * Set once in onCreate and appended to both page loads as ?stam=, so a retry requests the same
	 * URL as the first load.
	 */
	private long stam;
	private String phone;
	private CustomDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requested before setContentView, because window features must be requested before
		// content is set.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		
		setContentView(R.layout.activity_exam);
		
		stam = System.currentTimeMillis();
		Bundle bundle = getIntent().getExtras();
		phone = bundle.getString("phone");
		
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
			TestinAgent.uploadException(this, e.toString(), e);
		}

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 初始化控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initView(){
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		webView1 = (WebView) findViewById(R.id.webView1);
		 
		webView1.getSettings().setJavaScriptEnabled(true);
		// The bar follows progress until 100 and is then hidden, and later loads never make it
		// visible again.
		webView1.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar1.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar1.setVisibility(View.GONE);
				}
			}
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(ExamActivity.this);
				Log.i(TAG, "message:"+message);
				// Only the exact text 20 counts as a pass; an alert of 19 or 20.0, for example,
				// takes the fail path.
				if (message.equals("20")) {//考题成功
					// The pass is reported with status 1 before the dialog appears, without
					// waiting for the server's reply.
					examPass(URLutils.sender_exam_success, "1", phone);
					View layout = LayoutInflater.from(ExamActivity.this).inflate(R.layout.dialog_web_exam_success, null);
					customBuilder.setContentView(layout);
					customBuilder.setPositiveButton("登 录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(ExamActivity.this, LoginActivity.class);
							startActivity(intent);
							dialog.dismiss();
							finish();
						}
					});
					// The dialog field keeps only the latest dialog, so a second alert replaces
					// the reference.
					dialog = customBuilder.create();
					dialog.show();
					dialog.setCanceledOnTouchOutside(true);
				} else {//考题失败
					View layout = LayoutInflater.from(ExamActivity.this).inflate(R.layout.dialog_web_exam_fail, null);
					customBuilder.setContentView(layout);
					customBuilder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//刷新页面
							webView1.loadUrl("http://203.0.113.10:8081/kaoti/ks.html" + "?stam="
									+ stam);
							dialog.dismiss();
						}
					});
					customBuilder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog = customBuilder.create();
					dialog.show();
					dialog.setCanceledOnTouchOutside(true);
				}
				// Confirming the JsResult lets the page's alert() call return, and returning true
				// tells the WebView that this override handled the alert.
				result.confirm();
				return true;
			}
		});
		// A plain WebViewClient keeps page navigation inside this WebView instead of handing it to
		// a browser app.
		webView1.setWebViewClient(new WebViewClient());
		webView1.loadUrl("http://203.0.113.10:8081/kaoti/ks.html" + "?stam="
				+ stam);
		
	}

	/**
	 * Sends the result without waiting on it: success only logs the reply and failure only shows a
	 * toast, so the pass dialog appears whatever the outcome.
	 */
	public void examPass(String url, String status, String phone){
		if (NetworkHelper.isNetworkConnected(this)) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", phone);
			params.addBodyParameter("status", status);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG, "上传结果:"+responseInfo.result);
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(ExamActivity.this, "无法连接服务器!", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Toast.makeText(this, "无网络连接!!", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
}
