/*
 * Withdrawal-application screen that requests a verification code for the stored phone and then
 * submits c_id, phone, amount and code. Tapping the code button starts a one-second Timer whose
 * task posts message 0 to the handler, which runs a 60-second countdown on the button. flag blocks
 * new code requests until the countdown ends. The handler also shows toasts for the apply and code
 * results, and a successful application closes the screen. onDestroy cancels the timer so it stops
 * posting ticks.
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
import com.pelvolix.ksbsender.utils.SharePrefUtil;
import com.pelvolix.ksbsender.utils.URLutils;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 活动：获取验证码,申请提现
*
*
* */
public class TakeMoneyActivity2 extends Activity implements View.OnClickListener{
	private static final String TAG = "---------->TAG";
	private RelativeLayout relativeLayout_back;
	private Button button_confirm;
	private TextView textView_obtain_code;
	private TextView textView_bank_name;
	private EditText editText_money;
	private EditText edtiText_code;
	private String c_id;
	private String c_phone;
	private String fail_msg;
	private String obtain_fail;
	private static final int OBTAIN_CAPTCHA_SUCCESS = 1008;
	private static final int OBTAIN_CAPTCHA_FAIL = 1009;
	private static final int APPLY_FOR_SUCCESS = 1001;
	private static final int APPLY_FOR_FALI = 1002;
	/**
	 * timer, timerTask, flag and second are shared between onClick and the handler tick; flag true
	 * means a new code request may start, and second counts down from 60.
	 */
	private Timer timer;
	private TimerTask timerTask;
	boolean flag = true;
	private int second = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_money2);
		// Both values default to "", never null, which is what the c_phone.equals("") check relies
		// on.
		c_id = SharePrefUtil.getString(this, "c_id", "");
		c_phone = SharePrefUtil.getString(this, "c_phone", "");
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			//友盟
			MobclickAgent.reportError(getApplicationContext(), e);
			//非友盟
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
		// Stops further ticks once the screen is gone; ticks already queued can still reach the
		// handler.
		if (timer != null) {
			timer.cancel();
		}
	}

	public void initView(){
		textView_bank_name = (TextView) findViewById(R.id.textView_bank_name);
		textView_obtain_code = (TextView) findViewById(R.id.textView_obtain_code);
		editText_money = (EditText) findViewById(R.id.editText_money);
		edtiText_code = (EditText) findViewById(R.id.edtiText_code);
		relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);
		button_confirm = (Button) findViewById(R.id.button_confirm);
		button_confirm.setOnClickListener(this);
		relativeLayout_back.setOnClickListener(this);
		textView_obtain_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.relativeLayout_back:
				this.finish();
				break;
			case R.id.button_confirm:
				// Amount and code are sent as typed, with no local checks, so empty fields go out
				// as "".
				applyForMoney(URLutils.sender_apply_for_money,c_id,c_phone,editText_money.getText().toString(),edtiText_code.getText().toString());
				break;
			case R.id.textView_obtain_code:
				if(c_phone.equals("")){
					Toast.makeText(this,"获取失败,手机号为空",Toast.LENGTH_SHORT).show();
				}else{
					// Repeated taps during the countdown are ignored because flag stays false
					// until the handler resets it.
					if(flag) {
						flag = false;
						timerTask = new TimerTask() {
							@Override
							public void run() {
								Message msg = new Message();
								msg.what = 0;
								handler.sendMessage(msg);
							}
						};
						timer = new Timer();
						// Delay 0 and period 1000: tick 1 fires at once and shows 59. Tick 60, at
						// about 59 s, shows 0, and tick 61, at about 60 s, sees second == 0 and
						// resets the button.
						timer.schedule(timerTask, 0, 1000);
						// The countdown runs whether or not this request succeeds; a failed
						// request shows a toast, but the button stays locked until the countdown
						// ends.
						obtainCode(URLutils.sender_test_code, c_phone);
					}
				}
				break;
		}
	}

	//申请提现
	public void applyForMoney(String url, String c_id,String c_phone, String amount, String code){
		if(NetworkHelper.isNetworkConnected(this) == true) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("c_id", c_id);
			params.addBodyParameter("phone", c_phone);
			params.addBodyParameter("amount", amount);
			params.addBodyParameter("code", code);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG,"申请提现结果:" + responseInfo.result);
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						boolean isSuccess = jsonObject.getBoolean("success");
						if(isSuccess){
							Message message = new Message();
							message.what = APPLY_FOR_SUCCESS;
							handler.sendMessage(message);
						}else{
							// getString throws if "errors" is absent, which leads to the generic
							// server-data toast instead.
							fail_msg = jsonObject.getString("errors");
							Message message = new Message();
							message.what = APPLY_FOR_FALI;
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(TakeMoneyActivity2.this, "服务器数据异常!", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(TakeMoneyActivity2.this,"无法连接服务器!",Toast.LENGTH_SHORT).show();
				}
			});
		} else{
			Toast.makeText(this,"无网络连接!",Toast.LENGTH_SHORT).show();
		}
	}

	//获取验证码
	public void obtainCode(String url, String phone){
		if(NetworkHelper.isNetworkConnected(this)) {
			RequestParams params = new RequestParams();
			// The phone goes in the query string even though the method is POST, unlike the body
			// parameters in applyForMoney.
			params.addQueryStringParameter("phone", phone);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG,"获得验证码结果:" + responseInfo.result);
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						boolean isSuccess = jsonObject.getBoolean("success");
						if(isSuccess){
							Message message = new Message();
							message.what = OBTAIN_CAPTCHA_SUCCESS;
							handler.sendMessage(message);
						}else{
							obtain_fail = jsonObject.getString("errors");
							Message message = new Message();
							message.what = OBTAIN_CAPTCHA_FAIL;
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(TakeMoneyActivity2.this, "服务器数据异常!", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Shows the library's own failure message rather than a fixed text.
					Toast.makeText(TakeMoneyActivity2.this,msg,Toast.LENGTH_SHORT).show();
				}
			});
		} else{
			Toast.makeText(this,"无网络连接!!",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Timer ticks arrive from the timer's thread as message 0, so every view change for the
	 * countdown happens here on the handler's thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					// Countdown finished: drop the timer, re-enable requests through flag, restore
					// the button look and rearm second to 60 for the next tap.
					if (second == 0) {
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						if (timerTask != null) {
							timerTask = null;
						}
						flag = true;
						textView_obtain_code.setText("重新获得");
						textView_obtain_code.setTextColor(getResources().getColor(R.color.white));
						textView_obtain_code.setBackgroundResource(R.drawable.test_code_on);
						second = 60;

					} else {
						// Each tick lowers second by one and shows it, for example 60 to 59 on the
						// first tick.
						flag = false;
						second = second - 1;
						textView_obtain_code.setText("验证码("+second+")");
						textView_obtain_code.setBackgroundResource(R.drawable.test_code_off);
						textView_obtain_code.setTextColor(getResources().getColor(R.color.white));
					}
					break;
				case APPLY_FOR_SUCCESS:
					Toast.makeText(TakeMoneyActivity2.this,"申请提现成功!",Toast.LENGTH_SHORT).show();
					// Closing the screen returns to TakeMoneyActivity1, whose onResume reloads the
					// balance.
					TakeMoneyActivity2.this.finish();
					break;
				case APPLY_FOR_FALI:
					Toast.makeText(TakeMoneyActivity2.this, fail_msg, Toast.LENGTH_SHORT).show();
					break;
				// There is no branch for OBTAIN_CAPTCHA_SUCCESS, so a successful code request
				// shows no toast.
				case OBTAIN_CAPTCHA_FAIL:
					Toast.makeText(TakeMoneyActivity2.this, "获取验证码失败," + obtain_fail, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
}
