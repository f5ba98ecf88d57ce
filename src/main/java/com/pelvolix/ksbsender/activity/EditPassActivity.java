/*
 * Lets a sender change their password. The phone number comes from stored preferences, the two
 * new-password entries must match, and then uploadEditPass POSTs the phone, old password and new
 * password to the server. The reply's success flag is posted to handler as EDIT_PASS_SUCCESS or
 * EDIT_PASS_FAIL: success closes the screen, and failure shows the server's errors text. initView
 * must run before any click, because it reads the phone and binds the fields that onClick uses.
 */
package com.pelvolix.ksbsender.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.hleper.NetworkHelper;
import com.pelvolix.ksbsender.utils.MD5Util;
import com.pelvolix.ksbsender.utils.SharePrefUtil;
import com.pelvolix.ksbsender.utils.URLutils;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPassActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "---------->TAG";
	private EditText editText_old_pass;
	private EditText editText_new_pass;
	private EditText editText_again_new_pass;
	private Button button_confirm;
	private ImageView imageView_back;
	private RelativeLayout relativeLayout_back;
	private String newpass;
	private String again_newpass;
	private String old_pass;
	private String phone;
	/**
	 * Written by the response callback just before EDIT_PASS_FAIL is sent, and read by the handler
	 * for its toast.
	 */
	private String fail_message;
	public static final int EDIT_PASS_SUCCESS = 1;
	public static final int EDIT_PASS_FAIL = 2;
	/**
	 * Success toasts and finishes the activity, while failure toasts and leaves the inputs in
	 * place for another try.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case EDIT_PASS_SUCCESS:
				Toast.makeText(getApplicationContext(), "修改成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;

			case EDIT_PASS_FAIL:
				Toast.makeText(getApplicationContext(), "修改失败,"+fail_message,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_pass);
		
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
			TestinAgent.uploadException(this, e.toString(), e);
		}
	}

	/**
	 * 初始化控件
	 */
	public void initView(){
		// Falls back to an empty string if no phone was stored, and that value is then sent as is.
		phone = SharePrefUtil.getString(this, "c_phone", "");
		editText_old_pass = (EditText) findViewById(R.id.editText_old_pass);
		editText_new_pass = (EditText) findViewById(R.id.editText_new_pass);
		editText_again_new_pass = (EditText) findViewById(R.id.editText_again_new_pass);
		button_confirm = (Button) findViewById(R.id.button_confirm);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);
		button_confirm.setOnClickListener(this);
		relativeLayout_back.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_back:
			finish();
			break;

		case R.id.button_confirm:
			newpass = editText_new_pass.getText().toString();
			again_newpass = editText_again_new_pass.getText().toString();
			old_pass = editText_old_pass.getText().toString();
			// Only equality of the two new entries is checked, so empty or unchanged passwords go
			// on to the server.
			if (!newpass.equals(again_newpass)) {
				Toast.makeText(this, "新密码输入的不一致,请重输", Toast.LENGTH_SHORT).show();
			} else {
				// again_newpass equals newpass at this point, so sending either gives the same
				// result.
				uploadEditPass(URLutils.sender_edit_pass, phone, old_pass, again_newpass);
			}
			break;
		}
	}
	
	
	/**
	 * 上传修改密码结果
	 */
	public void uploadEditPass(String url, String phone, String old_pass, String new_pass) {
		if (NetworkHelper.isNetworkConnected(this)) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", phone);
			// The old password is sent as its digest from MD5Util, and the new password is sent
			// exactly as typed.
			params.addBodyParameter("oldpasswd", MD5Util.MD5(old_pass));
			params.addBodyParameter("newpasswd", new_pass);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG, "修改密码结果:"+responseInfo.result);
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// A missing success key throws and is reported to the user as bad server
						// data.
						boolean isSuccess = jsonObject.getBoolean("success");
						if (isSuccess) {
							Message msg = new Message();
							msg.what = EDIT_PASS_SUCCESS;
							handler.sendMessage(msg);
						} else {
							fail_message = jsonObject.optString("errors");
							Message msg = new Message();
							msg.what = EDIT_PASS_FAIL;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(EditPassActivity.this, "服务器数据异常!", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// A network-level failure keeps the screen open with the inputs intact.
					Toast.makeText(EditPassActivity.this, "无法连接服务器!", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Toast.makeText(this, "无网络连接!!", Toast.LENGTH_SHORT).show();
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
	
}
