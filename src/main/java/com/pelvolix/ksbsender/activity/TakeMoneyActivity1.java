/*
 * Shows the account balance and leads to the withdrawal-application screen (TakeMoneyActivity2)
 * and the record screen. onCreate reads c_id and wires the clicks. onResume reloads the balance
 * each time, so coming back from the application screen refreshes the figure. The result is parsed
 * in the request callback, and a failure text is passed to the handler through fail_msg.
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

import org.json.JSONException;
import org.json.JSONObject;

/*
* 活动：跳转到提现记录页面
*      跳转到提现申请页面
*
*
* */
public class TakeMoneyActivity1 extends Activity implements View.OnClickListener {
	private static final String TAG = "---------->TAG";
	private RelativeLayout relativeLayout_back;
	private RelativeLayout relativeLayout_record;
	private TextView textView_balance;
	private Button button_take_money;
	public static final int OBTAIN_BALANCE_SUCCESS = 1001;
	public static final int OBTAIN_BALANCE_FAIL = 1002;
	private String fail_msg;
	private String c_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_money1);
		try {
			// Read before initView; if preferences hold no c_id, "" is sent to the server.
			c_id = SharePrefUtil.getString(this, "c_id", "");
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
		// onResume follows onCreate, so c_id is already set; the balance is fetched again every
		// time the screen returns to the front.
		loadBalance(URLutils.sender_money_balance,c_id);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initView(){
		relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);
		relativeLayout_record = (RelativeLayout) findViewById(R.id.relativeLayout_record);
		textView_balance = (TextView) findViewById(R.id.textView_balance);
		button_take_money = (Button) findViewById(R.id.button_take_money);
		relativeLayout_back.setOnClickListener(this);
		relativeLayout_record.setOnClickListener(this);
		button_take_money.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.relativeLayout_back:
				this.finish();
				break;
			case R.id.button_take_money:
				Intent intent1 = new Intent(this,TakeMoneyActivity2.class);
				startActivity(intent1);
				break;
			case R.id.relativeLayout_record:
				Intent intent = new Intent(this,TakeMoneyRecord.class);
				startActivity(intent);
				break;
		}
	}

	public void loadBalance(String url, String c_id){
		// When offline, only a toast is shown and the balance text keeps whatever it showed
		// before.
		if(NetworkHelper.isNetworkConnected(this) == true) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("c_id", c_id);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG,"获取余额结果:" + responseInfo.result);
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						boolean isSuccess = jsonObject.getBoolean("success");
						if(isSuccess){
							// The handler has no branch for this code, so the visible effect of
							// success is the text update below.
							Message message = new Message();
							message.what = OBTAIN_BALANCE_SUCCESS;
							handler.sendMessage(message);
							// If "obj" is missing, getJSONObject throws and the catch only prints
							// the stack trace, with no toast.
							JSONObject objObject = jsonObject.getJSONObject("obj");
							textView_balance.setText(objObject.optString("balance"));
						}else{
							// getString throws if "errors" is absent, so in that case no failure
							// toast appears.
							fail_msg = jsonObject.getString("errors");
							Message message = new Message();
							message.what = OBTAIN_BALANCE_FAIL;
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(TakeMoneyActivity1.this,"无法连接服务器!",Toast.LENGTH_SHORT).show();
				}
			});
		} else{
			Toast.makeText(this,"无网络连接!",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles only OBTAIN_BALANCE_FAIL and shows the server's error text.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case OBTAIN_BALANCE_FAIL:
					Toast.makeText(TakeMoneyActivity1.this, fail_msg, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
}
