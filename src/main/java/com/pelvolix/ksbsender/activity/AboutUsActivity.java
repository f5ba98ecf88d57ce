/*
 * Shows the app name and the installed version name, and closes when the back area is tapped. If
 * view setup throws, the error is printed and reported to both Umeng and Testin, and the screen
 * stays open with whatever was filled in up to that point. Every resume and pause is also passed
 * to Umeng.
 */
package com.pelvolix.ksbsender.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvolix.ksbsender.R;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们:应用名和版本号
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "---------->TAG";
	private RelativeLayout relativeLayout_back;
	private TextView textView_app_name;
	private TextView textView_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
			TestinAgent.uploadException(this, e.toString(), e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initView() throws PackageManager.NameNotFoundException {
		relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);
		textView_app_name = (TextView) findViewById(R.id.textView_app_name);
		textView_version = (TextView) findViewById(R.id.textView_version);
		relativeLayout_back.setOnClickListener(this);
		textView_app_name.setText(R.string.app_name);
		// getPackageInfo throws NameNotFoundException if the package lookup fails; onCreate
		// catches it, so the version text is then never set.
		String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		textView_version.setText("版本号:" + versionName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back area registers this listener, so no other id reaches here.
		case R.id.relativeLayout_back:
			finish();
			break;
		}
	}
}
