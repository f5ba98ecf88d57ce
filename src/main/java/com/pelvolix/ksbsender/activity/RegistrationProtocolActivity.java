/*
 * Shows the registration agreement from a bundled HTML asset in a WebView, with no title bar, and
 * a back row that closes the screen.
 */
package com.pelvolix.ksbsender.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.pelvolix.ksbsender.R;

/**
 * 注册协议及服务条款
 */
public class RegistrationProtocolActivity extends Activity {

	private WebView web;
	private RelativeLayout relativeLayout_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registration_protocol);
		initView();
	}

	public void initView() {
		web = (WebView) findViewById(R.id.web);
		WebSettings webSettings=web.getSettings();
		// JavaScript is turned on for the bundled page.
		webSettings.setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		web.setWebViewClient(new WebViewClient());
		// Loaded from the app's assets folder, so no network is needed.
		web.loadUrl("file:///android_asset/html/c.html");
		relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);
		relativeLayout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
