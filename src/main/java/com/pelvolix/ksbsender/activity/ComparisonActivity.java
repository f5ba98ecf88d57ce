/*
 * Shows a ranking fetched by POST from the server: the first entry is shown as the leader with its
 * order count, and the rest fill a pull-to-refresh list. initView creates the adapter over the
 * shared list, registers the refresh listener and starts the first load, and every pull repeats
 * the same request. loadData parses the JSON reply, clears and refills list, then calls
 * notifyDataSetChanged so the adapter redraws. Each outcome stops the refresh spinner, and a
 * server-side failure shows its errors text through the handler.
 */
package com.pelvolix.ksbsender.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.pelvolix.ksbsender.adapter.ComparisonAdapter;
import com.pelvolix.ksbsender.bean.ComparisonBean;
import com.pelvolix.ksbsender.hleper.NetworkHelper;
import com.pelvolix.ksbsender.utils.URLutils;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComparisonActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "---------->TAG";
	private RelativeLayout relativeLayout_back;
	private TextView textView_no1_name;
	private TextView textView_order_num;
	private PullToRefreshListView pullToRefreshListView_dummy;
	private ListView listView_data = null;
	private ComparisonAdapter adapter = null;
	/**
	 * Passed to the adapter at construction and refilled in place by loadData, which then notifies
	 * the adapter.
	 */
	private List<ComparisonBean> list = null;
	/**
	 * Set just before QUERY_FAIL is sent so the handler can append the server's errors text to the
	 * toast.
	 */
	private String fail_msg;
	
	private static final int QUERY_SUCCESS = 1001;
	private static final int QUERY_FAIL = 1002;
	
	/**
	 * Turns the query result codes into toasts, and the fail toast appends fail_msg.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_SUCCESS:
				Toast.makeText(ComparisonActivity.this, "查询成功", Toast.LENGTH_SHORT).show();
				break;
			case QUERY_FAIL:
				Toast.makeText(ComparisonActivity.this, "加载失败,"+fail_msg, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comparison);
		
		list = new ArrayList<ComparisonBean>();
		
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
	public void initView(){
		relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);
		textView_no1_name = (TextView) findViewById(R.id.textView_no1_name);
		textView_order_num = (TextView) findViewById(R.id.textView_order_num);
		pullToRefreshListView_dummy = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView_dummy);
		
		// The null checks let initView run again without replacing the list view or the adapter.
		if (listView_data == null) {
			listView_data = pullToRefreshListView_dummy.getRefreshableView();
		}
		if (adapter == null) {
			adapter = new ComparisonAdapter(list, this);
		}
		
		listView_data.setAdapter(adapter);
		listView_data.setDividerHeight(0);
		pullToRefreshListView_dummy.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull reloads the whole ranking, and whichever branch of loadData finishes
				// stops the spinner.
				loadData(URLutils.sender_ranking_list);
			}
		});
		loadData(URLutils.sender_ranking_list);
		relativeLayout_back.setOnClickListener(this);
	}

	
	/*
	 * 加载数据
	 */
	public void loadData(String url){
		// Without a connection no request is made, but onRefreshComplete is still called so that a
		// pull does not spin forever.
		if (NetworkHelper.isNetworkConnected(this)) {
			RequestParams params = new RequestParams();
			HttpUtils httpUtils = new HttpUtils();
			// The request carries an empty parameter set, because the ranking needs no input.
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG, "获取排行榜结果:"+responseInfo.result);
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// getBoolean throws if success is missing, which sends control to the
						// JSONException branch.
						boolean isSuccess = jsonObject.getBoolean("success");
						if (isSuccess) {
							pullToRefreshListView_dummy.onRefreshComplete();
							JSONArray jsonArray = jsonObject.getJSONArray("obj");
							// Clearing first makes a refresh replace the old ranking rather than
							// append to it.
							list.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonItem = jsonArray.getJSONObject(i);
								// Item 0 is the leader and only updates the header views, so the
								// list holds items 1 to n-1. For example, an obj with 5 entries
								// gives a header plus 4 rows, and an empty obj leaves the header
								// text unchanged.
								if (i==0) {
									textView_no1_name.setText(jsonItem.optString("c_name"));
									// total_success is read as a string and suffixed, so 12
									// becomes "12单!".
									textView_order_num.setText(jsonItem.optString("total_success")+"单!");
								} else {
									ComparisonBean bean = new ComparisonBean();
									bean.setC_name(jsonItem.optString("c_name"));
									bean.setTotal_success(jsonItem.optString("total_success"));
									list.add(bean);
								}
							}
							adapter.notifyDataSetChanged();
						} else {
							pullToRefreshListView_dummy.onRefreshComplete();
							fail_msg = jsonObject.optString("errors");
							Message message = new Message();
							message.what = QUERY_FAIL;
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						pullToRefreshListView_dummy.onRefreshComplete();
						Toast.makeText(ComparisonActivity.this, "服务器数据异常!", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// A transport failure leaves the current rows and header unchanged.
					pullToRefreshListView_dummy.onRefreshComplete();
					Toast.makeText(ComparisonActivity.this, "无法连接服务器!", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			pullToRefreshListView_dummy.onRefreshComplete();
			Toast.makeText(this, "无网络连接!!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_back:
			finish();
			break;

		default:
			break;
		}
	}

}
