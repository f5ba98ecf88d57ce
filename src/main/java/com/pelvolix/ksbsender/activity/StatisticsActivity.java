/*
 * Shows a pull-to-refresh list of statistics rows (date, success count, error count, fee,
 * distance) fetched by POSTing the stored c_id to a server endpoint. onCreate creates the row
 * list, initView hands that same list to the adapter and starts the first load, and every pull
 * starts the load again. The request callback refills the list in place, tells the adapter, and
 * posts a message so the handler can show a result toast. The back, history and ranking views
 * either close the screen or open other screens.
 */
package com.pelvolix.ksbsender.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.adapter.StatisticsAdapter;
import com.pelvolix.ksbsender.bean.StatisticsBean;
import com.pelvolix.ksbsender.utils.SharePrefUtil;
import com.pelvolix.ksbsender.utils.URLutils;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "---------->TAG";
	private static final int QUERY_SUCCESS = 1;
	private static final int QUERY_FAIL = 2;
	/**
	 * Read once in initView from shared preferences, defaulting to "", and reused by every later
	 * refresh.
	 */
	private String c_id;
	/**
	 * Written by the request callback just before a QUERY_FAIL message is posted, and read by the
	 * handler when that message arrives.
	 */
	private String fail_msg;
	private ImageView imageView_back;
	private TextView textView_history;
	private PullToRefreshListView pullToRefreshListView_dummy;
	private ListView listView_data = null;
	private StatisticsAdapter adapter = null;
	/**
	 * The adapter holds this same reference, so rows must be changed in place with clear/add and
	 * the field never reassigned.
	 */
	private List<StatisticsBean> list = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_statistics_data);
		// Must exist before initView, because the adapter is built around this list.
		list = new ArrayList<>();
		// Any exception from wiring the views is reported to two crash services instead of
		// crashing, which can leave the screen partly set up.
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

	public void initView() {
		c_id = SharePrefUtil.getString(this, "c_id", "");
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		textView_history = (TextView) findViewById(R.id.textView_history);
		pullToRefreshListView_dummy = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView_dummy);
		// The null checks make a second initView call reuse the existing list view and adapter.
		if(listView_data == null){
			listView_data = pullToRefreshListView_dummy.getRefreshableView();
		}
		if(adapter == null){
			adapter = new StatisticsAdapter(list,this);
		}
		listView_data.setDividerHeight(0);
		listView_data.setAdapter(adapter);
		// Every callback branch below calls onRefreshComplete, so the pull indicator stops whether
		// the load succeeds or fails.
		pullToRefreshListView_dummy.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(URLutils.sender_statistics_data,c_id);
			}
		});
		loadData(URLutils.sender_statistics_data,c_id);
		imageView_back.setOnClickListener(this);
		textView_history.setOnClickListener(this);
		findViewById(R.id.textView_ranking).setOnClickListener(this);
	}

	public void loadData(String url, String c_id){
		Log.i(TAG,"url:" + url);
		RequestParams params = new RequestParams();
		params.addBodyParameter("c_id", c_id);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG,"获取数据统计结果:" + responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// getBoolean throws if "success" is missing or not a boolean, which ends in
					// the generic server-data toast.
					boolean isSuccess = jsonObject.getBoolean("success");
					if(isSuccess){
						pullToRefreshListView_dummy.onRefreshComplete();
						// Read before clear(), so a missing "obj" array throws and the old rows
						// stay on screen; an empty array clears the list.
						JSONArray jsonArray = jsonObject.getJSONArray("obj");
						list.clear();
						for(int i = 0; i < jsonArray.length(); i++){
							StatisticsBean bean = new StatisticsBean();
							JSONObject item = jsonArray.getJSONObject(i);
							// optString yields "" for absent keys, so a row with missing fields is
							// still added.
							bean.setDate(item.optString("date_time"));
							bean.setSuccess_num(item.optString("total_success"));
							bean.setAbnomal(item.optString("total_error"));
							bean.setMoney(item.optString("total_fee"));
							bean.setKm(item.optString("total_distance"));
							list.add(bean);
						}
						adapter.notifyDataSetChanged();
						Message message = new Message();
						message.what = QUERY_SUCCESS;
						handler.sendMessage(message);
					}else{
						pullToRefreshListView_dummy.onRefreshComplete();
						// optString gives "" when "errors" is absent, so the toast then reads
						// "查询失败," with nothing after it.
						fail_msg = jsonObject.optString("errors");
						Message message = new Message();
						message.what = QUERY_FAIL;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pullToRefreshListView_dummy.onRefreshComplete();
					Toast.makeText(StatisticsActivity.this, "服务器数据异常!", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pullToRefreshListView_dummy.onRefreshComplete();
				Toast.makeText(StatisticsActivity.this,msg,Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.imageView_back:
				this.finish();
				break;
			case R.id.textView_history:
				Intent intent = new Intent(this,HistoryStatisticsActivity.class);
				startActivity(intent);
				break;
			case R.id.textView_ranking:
				startActivity(new Intent(this, ComparisonActivity.class));
				break;
		}
	}

	/**
	 * Uses the looper of the thread that builds the activity, and only shows toasts for the two
	 * query outcomes.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what){
				case QUERY_SUCCESS:
					Toast.makeText(StatisticsActivity.this,"查询成功",Toast.LENGTH_SHORT).show();
					break;
				case QUERY_FAIL:
					Toast.makeText(StatisticsActivity.this,"查询失败," + fail_msg,Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};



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
}
