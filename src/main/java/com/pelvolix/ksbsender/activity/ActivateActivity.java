/*
 * Activates a sender account with a phone number and a verification code. Tapping the code button
 * posts the phone to one URL and starts a Timer that ticks once a second. Each tick reaches the
 * main-thread Handler as message 0, which runs a 60-second lockout on that button. Confirm posts
 * the phone and code to a second URL. On success the returned fields fill an ActivateBean, and the
 * Handler opens CheckInfoActivity with them as extras. The network callbacks report each outcome
 * to the Handler by message code, while server error texts travel through fields.
 */
package com.pelvolix.ksbsender.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.pelvolix.ksbsender.bean.ActivateBean;
import com.pelvolix.ksbsender.hleper.NetworkHelper;
import com.pelvolix.ksbsender.utils.URLutils;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateActivity extends Activity implements OnClickListener {

	private RelativeLayout relativeLayout_back,relativeLayout_regist_protocol;
	private EditText editText_phone,editText_verification_code;
	private TextView textView_verification_code;
	private Button button_confirm;
	/**
	 * These are Handler message codes, and 0 is used for countdown ticks, so they must differ from
	 * 0 and from each other.
	 */
	private static final int OBTAIN_CAPTCHA_SUCCESS=1008;
	private static final int OBTAIN_CAPTCHA_FAIL=1009;
	private static final int ACTIVATE_SUCCESS=1001 ;
	private static final int ACTIVATE_FAIL=1002 ;
	private static final String TAG = "---------->TAG";
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * flag is true while a new code may be requested. It stays false during the countdown, so
	 * repeated taps are ignored.
	 */
	boolean flag = true;
	/**
	 * Seconds left in the lockout, set back to 60 when it reaches 0.
	 */
	private int second = 60;
	/**
	 * obtain_fail and activate_fail carry the server's errors text from a network callback to the
	 * Handler, which reads them when the message arrives.
	 */
	private String obtain_fail;
	private String activate_fail;
	/**
	 * Filled from a successful activation response and read by the Handler. The same instance is
	 * reused on every attempt.
	 */
	private ActivateBean bean=new ActivateBean();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate);
		
		// An error during view setup is printed and reported through MobclickAgent and TestinAgent
		// instead of ending the activity.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so the Timer thread stops posting ticks after the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}


	//初始化界面
	public void initView() {
		relativeLayout_back=(RelativeLayout) findViewById(R.id.relativeLayout_back);
		relativeLayout_regist_protocol=(RelativeLayout) findViewById(R.id.relativeLayout_regist_protocol);
		editText_phone=(EditText) findViewById(R.id.editText_phone);
		editText_verification_code=(EditText) findViewById(R.id.editText_verification_code);
		textView_verification_code=(TextView) findViewById(R.id.textView_verification_code);
		button_confirm=(Button) findViewById(R.id.button_confirm);
		// Watching the phone field lets the code button take its active look once 11 characters
		// are typed.
		editText_phone.addTextChangedListener(textWatcher);
		relativeLayout_back.setOnClickListener(this);
		relativeLayout_regist_protocol.setOnClickListener(this);
		textView_verification_code.setOnClickListener(this);
		button_confirm.setOnClickListener(this);
		
	}


	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_verification_code://获取验证码
			
			String phone=editText_phone.getText().toString();
			// Only an empty phone is refused here, and its length is not checked before a code is
			// requested.
			if (phone.equals("")) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else {
				
				if (flag) {
					flag = false;
					timerTask = new TimerTask() {

						@Override
						public void run() {
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
						}
					};

					timer=new Timer();
					// The first tick has no delay, so the button shows 59 at once. After 60 ticks
					// second is 0, and the 61st tick, about a minute in, ends the lockout.
					timer.schedule(timerTask, 0, 1000);			
					// The request starts together with the countdown, and the lockout runs its
					// full minute whatever the request returns.
					obtainCode(URLutils.sender_test_code,editText_phone.getText().toString());
				}			
			}
			
			break;
		case R.id.button_confirm:
			
			// Both fields are posted as typed, with no local check, even when empty.
			activateResult(URLutils.sender_obtain_confirm_info, editText_phone.getText().toString(), editText_verification_code.getText().toString());
			break;
			case R.id.relativeLayout_back:
				
				finish();
				break;
			
			case R.id.relativeLayout_regist_protocol:
				
				Intent intent2=new Intent(this,RegistrationProtocolActivity.class);
				startActivity(intent2);
				
				break;
		default:
			break;
		}
		
	}
	/**
	 * post获取验证码
	 */
	public void obtainCode(String url,String phone) {
		
		// With no connection nothing is posted and only a toast shows. Any countdown that onClick
		// started keeps running.
		if (NetworkHelper.isNetworkConnected(this)) {

			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", phone);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i(TAG, "获得验证码结果:" + responseInfo.result);
							try {
								// The body must be JSON with a boolean success. A malformed body
								// or a missing key ends in the JSONException branch and its
								// server-data toast.
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								boolean isSuccess = jsonObject
										.getBoolean("success");
								if (isSuccess) {
									Message message = new Message();
									message.what = OBTAIN_CAPTCHA_SUCCESS;
									handler.sendMessage(message);
									
								} else {
									// On failure an errors string is needed too, and getString
									// throws if it is absent, which lands in the same catch.
									obtain_fail=jsonObject.getString("errors");
									Message message= new Message();
									message.what=OBTAIN_CAPTCHA_FAIL;
									handler.sendMessage(message);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(ActivateActivity.this, "服务器数据异常!", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(ActivateActivity.this, "无法连接服务器!", Toast.LENGTH_SHORT).show();
						}
					});

		} else {
			Toast.makeText(this, "无网络连接!!", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * post激活跳转结果
	 */
	public void activateResult(String url,String phone,String code) {
		
		if (NetworkHelper.isNetworkConnected(this)) {

			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", phone);
			params.addBodyParameter("code", code);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i(TAG, "激活结果:" + responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								boolean isSuccess = jsonObject.getBoolean("success");
								if (isSuccess) {
									// obj must be present on success. optString gives an empty
									// string for any missing field instead of throwing.
									JSONObject jsonObject2 = jsonObject.getJSONObject("obj");
									bean.setC_phone(jsonObject2.optString("c_phone")); 
									bean.setC_id(jsonObject2.optString("c_id"));
									bean.setC_name(jsonObject2.optString("c_name"));
									bean.setOffice_name(jsonObject2.optString("office_name"));
									bean.setSite_name(jsonObject2.optString("site_name"));
									bean.setBank_card_no(jsonObject2.optString("bank_card_no"));
									bean.setBank_name(jsonObject2.optString("bank_name"));
									bean.setIdentity_card_id(jsonObject2.optString("identity_card_id"));
									bean.setIdentity_card_pic(jsonObject2.optString("identity_card_pic"));
									Log.i(TAG, bean.toString());
									Message message= new Message();
									message.what=ACTIVATE_SUCCESS;
									handler.sendMessage(message);
								} else {
									activate_fail=jsonObject.getString("errors");
									Message message= new Message();
									message.what=ACTIVATE_FAIL;
									handler.sendMessage(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(ActivateActivity.this, "服务器数据异常!", Toast.LENGTH_SHORT).show();
							}
						}
					

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(ActivateActivity.this, "无法连接服务器!", Toast.LENGTH_SHORT).show();
						}
					});

		} else {
			Toast.makeText(this, "无网络连接!!", Toast.LENGTH_SHORT).show();
		}
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the activity, so these branches may touch views.
			switch (msg.what) {
			case OBTAIN_CAPTCHA_SUCCESS://获取验证码成功
				
				// Nothing is needed here, because the countdown already started in onClick.
				break;
				
			case OBTAIN_CAPTCHA_FAIL://获取验证码失败
				Toast.makeText(ActivateActivity.this, "获取验证码失败,"+obtain_fail, Toast.LENGTH_SHORT).show();
				break;
				
			case ACTIVATE_SUCCESS://激活成功
				Intent intent=new Intent(ActivateActivity.this,CheckInfoActivity.class);
				Log.i(TAG, ".."+bean.getC_name());
				// The extras use the same key names as the JSON response.
				Bundle bundle=new Bundle();
				bundle.putString("c_phone",bean.getC_phone()); 
				bundle.putString("c_name",bean.getC_name());
				bundle.putString("office_name",bean.getOffice_name());
				bundle.putString("site_name",bean.getSite_name());
				bundle.putString("bank_card_no", bean.getBank_card_no());
				bundle.putString("bank_name", bean.getBank_name());	
				bundle.putString("identity_card_id",bean.getIdentity_card_id());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
				
			case ACTIVATE_FAIL://激活失败
				Toast.makeText(ActivateActivity.this, activate_fail, Toast.LENGTH_SHORT).show();
				break;
				
			case 0:
				// When the count reaches 0, the timer is cancelled and dropped so the next tap
				// builds a new one. flag reopens requests, the button shows its active look, and
				// second goes back to 60.
				if (second == 0) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (timerTask != null) {
						timerTask = null;
					}
					flag = true;
					textView_verification_code.setText("重新获得");
					textView_verification_code.setTextColor(getResources()
							.getColor(R.color.white));
					textView_verification_code
							.setBackgroundResource(R.drawable.test_code_on);
					second = 60;
				} else {
					// second is decremented before the label is set, so across 60 ticks the label
					// reads 59 down to 0.
					flag = false;
					second--;
					textView_verification_code.setText("验证码(" + second + ")");
					textView_verification_code
							.setBackgroundResource(R.drawable.test_code_off);
					textView_verification_code.setTextColor(getResources()
							.getColor(R.color.white));
				}

				break;
			}
		}
	};
	//文本改变监听器
		private TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String phone = editText_phone.getText().toString();
				// Exactly 11 characters turns the button active. Other lengths leave its
				// background as it is.
				if (phone.length() == 11) {
					textView_verification_code
							.setBackgroundResource(R.drawable.test_code_on);
				}
			}

		};


}
