/*
 * Resets a courier's password in two server calls. Tapping the code label sends the phone number
 * to request an SMS code and starts a 60-second countdown. The confirm button sends phone, code
 * and new password once the two password fields match. A parsed response never updates the screen
 * itself: it stores any server error text in obtain_fail or find_fail and posts a message to
 * handler, which shows the toast or, on success, closes the screen. The countdown Timer also only
 * posts messages, so handler alone changes the label, the second count and flag.
 */
package com.pelvolix.ksbsender.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.hleper.NetworkHelper;
import com.pelvolix.ksbsender.utils.URLutils;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码:手机号 + 短信验证码 + 新密码
 */
public class ForgetPassActivity1 extends Activity implements View.OnClickListener {
	private static final String TAG = "---------->TAG";
	private RelativeLayout relativeLayout_back;
	private EditText editText_phone;
	private EditText editText_verification_code;
	private TextView textView_verification_code;
	private EditText editText_pass;
	private EditText editText_again_pass;
	private Button button_confirm;

	/**
	 * Message codes handled by handler; 0 is the countdown tick, so none of these may be 0.
	 */
	private static final int OBTAIN_CAPTCHA_FAIL = 1009;
	private static final int FIND_PASS_SUCCESS = 1001;
	private static final int FIND_PASS_FAIL = 1002;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * True while no countdown is running; a tap on the code label starts a countdown and a request
	 * only while it is true.
	 */
	boolean flag = true;
	/**
	 * Seconds left on the label; counts down from 60 and is restored to 60 when the countdown
	 * ends.
	 */
	private int second = 60;
	/**
	 * Server error texts, written by the response callbacks just before the matching message is
	 * sent, so handler reads the current value.
	 */
	private String obtain_fail;
	private String find_fail;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OBTAIN_CAPTCHA_FAIL:
				Toast.makeText(ForgetPassActivity1.this, "获取验证码失败," + obtain_fail, Toast.LENGTH_SHORT).show();
				break;
			case FIND_PASS_SUCCESS:
				Toast.makeText(ForgetPassActivity1.this, "密码重置成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case FIND_PASS_FAIL:
				Toast.makeText(ForgetPassActivity1.this, find_fail, Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// Ticks arrive every second, the first one at once. Tick 1 turns 60 into 59 and
				// shows 验证码(59), and tick 60 shows 验证码(0). Tick 61, about 60 s after the tap,
				// finds 0, stops the timer, re-enables the label and restores 60 for the next
				// request.
				if (second == 0) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					timerTask = null;
					flag = true;
					textView_verification_code.setText("重新获得");
					textView_verification_code.setBackgroundResource(R.drawable.test_code_on);
					second = 60;
				} else {
					// flag turns false only when the first tick is handled, not at the moment of
					// the tap.
					flag = false;
					second--;
					textView_verification_code.setText("验证码(" + second + ")");
					textView_verification_code.setBackgroundResource(R.drawable.test_code_off);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pass1);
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

	public void initView() {
		relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);
		editText_phone = (EditText) findViewById(R.id.editText_phone);
		editText_verification_code = (EditText) findViewById(R.id.editText_verification_code);
		textView_verification_code = (TextView) findViewById(R.id.textView_verification_code);
		editText_pass = (EditText) findViewById(R.id.editText_pass);
		editText_again_pass = (EditText) findViewById(R.id.editText_again_pass);
		button_confirm = (Button) findViewById(R.id.button_confirm);
		relativeLayout_back.setOnClickListener(this);
		textView_verification_code.setOnClickListener(this);
		button_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_back:
			finish();
			break;
		case R.id.textView_verification_code:
			String phone = editText_phone.getText().toString();
			// Only an exactly empty phone is rejected; any other text, including spaces, is sent
			// as is.
			if (phone.equals("")) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if (flag) {
				// The countdown starts before the request is sent and runs whatever the request's
				// outcome, including the no-network toast.
				timerTask = new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				};
				timer = new Timer();
				timer.schedule(timerTask, 0, 1000);
				obtainCode(URLutils.sender_test_code, phone);
			}
			break;
		case R.id.button_confirm:
			// Only the two password fields are compared; phone and code are sent unchecked, and
			// two empty fields count as a match.
			if (editText_pass.getText().toString().equals(editText_again_pass.getText().toString())) {
				findPass(URLutils.sender_find_pass, editText_phone.getText().toString(),
						editText_verification_code.getText().toString(), editText_pass.getText().toString());
			} else {
				Toast.makeText(this, "密码输入的不一致,请重输", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * post获取验证码
	 */
	public void obtainCode(String url, String phone) {
		// Without a connection nothing is sent and only a toast is shown.
		if (NetworkHelper.isNetworkConnected(this)) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", phone);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG, "获得验证码结果:" + responseInfo.result);
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// getBoolean throws if success is missing or not a boolean, and the catch
						// below then prints it with no toast. optString gives an empty string when
						// errors is absent.
						if (!jsonObject.getBoolean("success")) {
							obtain_fail = jsonObject.optString("errors");
							Message message = new Message();
							message.what = OBTAIN_CAPTCHA_FAIL;
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Connection errors are toasted here directly and leave the countdown running.
					Toast.makeText(ForgetPassActivity1.this, "无法连接服务器!", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Toast.makeText(this, "无网络连接!!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * post重置密码
	 */
	public void findPass(String url, String phone, String code, String pass) {
		if (NetworkHelper.isNetworkConnected(this)) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", phone);
			params.addBodyParameter("code", code);
			params.addBodyParameter("passwd", pass);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG, "重置密码结果:" + responseInfo.result);
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						Message message = new Message();
						// On success, FIND_PASS_SUCCESS closes the screen. Otherwise the errors
						// text is stored first so the FIND_PASS_FAIL toast shows it; for example,
						// an absent errors field toasts an empty message.
						if (jsonObject.getBoolean("success")) {
							message.what = FIND_PASS_SUCCESS;
						} else {
							find_fail = jsonObject.optString("errors");
							message.what = FIND_PASS_FAIL;
						}
						handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(ForgetPassActivity1.this, "无法连接服务器!", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Toast.makeText(this, "无网络连接!!", Toast.LENGTH_SHORT).show();
		}
	}
}
