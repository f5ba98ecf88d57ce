/*
 * Lets a user whose phone number came in the launching intent pick a password and submit it to the
 * activation endpoint. onClick checks that both entries match and then calls setResult, which
 * posts phone and password. The network callback saves any error text and sends a code to the
 * handler; the handler either shows a failure toast or opens ExamActivity with the phone.
 */
package com.pelvolix.ksbsender.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.pelvolix.ksbsender.utils.URLutils;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPassActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "---------->TAG";
	private RelativeLayout relativeLayout_back;
	private EditText editText_pass;
	private EditText editText_again_pass;
	private Button button_confirm;
	
	/**
	 * Taken from the launching intent's extras and used both in the request and when forwarding to
	 * ExamActivity.
	 */
	private String phone;
	/**
	 * Server "errors" text, saved before SET_PASS_FAIL is posted so the toast can show it.
	 */
	private String set_fail;
	/**
	 * 设置密码成功
	 */
	public static final int SET_PASS_SUCCESS = 1001;
	/**
	 * 设置密码失败
	 */
	public static final int SET_PASS_FAIL = 1002;

	/**
	 * Runs the UI result of the activation reply; the fields it reads are set just before each
	 * message is sent.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SET_PASS_SUCCESS:
				Toast.makeText(SetPassActivity.this, "激活成功", Toast.LENGTH_SHORT).show();

				// On success the phone number is passed on to the exam screen.
				Intent intent = new Intent(SetPassActivity.this,ExamActivity.class);
				Bundle bundle = new Bundle();
				//为bundle对象装入数据
				bundle.putString("phone", phone);
				//为Intent对象装入bundle数据包
				intent.putExtras(bundle);
				// This activity is not finished here, so Back from ExamActivity returns to it.
				startActivity(intent);
				break;
			case SET_PASS_FAIL:
				Toast.makeText(SetPassActivity.this, "激活失败,"+set_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pass);
		// Requires extras with a "phone" entry; it is read outside the try block, so a failure
		// here is not reported through Umeng or Testin.
		phone = getIntent().getExtras().getString("phone");
        /*****************************捕捉异常******************************/
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
            //友盟异常捕捉
            MobclickAgent.reportError(getApplicationContext(), e);
            //testin云测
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
		editText_pass = (EditText)findViewById(R.id.editText_pass);
		editText_again_pass = (EditText)findViewById(R.id.editText_again_pass);
		button_confirm = (Button) findViewById(R.id.button_confirm);
		relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);
		relativeLayout_back.setOnClickListener(this);
		button_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_back:
			finish();
			break;
		case R.id.button_confirm:

			// Only exact string equality is checked. Two empty entries match, so an empty password
			// is submitted.
			if(editText_pass.getText().toString().equals(editText_again_pass.getText().toString())){
				// This three-string overload is separate from Activity.setResult(int) and sends
				// the network request.
				setResult(URLutils.sender_activate, phone, editText_again_pass.getText().toString());

			}else {
				Toast.makeText(this, "密码输入的不一致,请重输", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
		
	}
	public void setResult(String url,String phone,String pass) {
		if (NetworkHelper.isNetworkConnected(this)) //当前网络可用
	{
		RequestParams params = new RequestParams();
		// The password is posted exactly as typed, with no hashing in this method.
		params.addBodyParameter("passwd", pass);
		params.addBodyParameter("phone", phone);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "设置密码结果:"+responseInfo.result);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					boolean isSuccess = jsonObject.getBoolean("success");
					if(isSuccess)
					{
						Message message = new Message();
						message.what = SET_PASS_SUCCESS;
						handler.sendMessage(message);
					}else //如果isSuccess为false
					{
						// getString throws if "errors" is missing. The catch then shows the
						// server-data toast instead of the failure message.
						set_fail = jsonObject.getString("errors");
						Message message = new Message();
						message.what = SET_PASS_FAIL;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Covers both malformed JSON and missing "success" or "errors" keys.
					Toast.makeText(SetPassActivity.this, "服务器数据异常!", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(SetPassActivity.this, "无法连接服务器!", Toast.LENGTH_SHORT).show();
			}
		});
	}else//当前网络不可用
	{
		// Nothing is sent while offline; the user has to press confirm again.
		Toast.makeText(this, "无网络连接!!", Toast.LENGTH_SHORT).show();
	}
	}

}
