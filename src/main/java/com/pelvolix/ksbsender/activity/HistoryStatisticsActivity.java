package com.pelvolix.ksbsender.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.pelvolix.ksbsender.hleper.NetworkHelper;
import com.pelvolix.ksbsender.utils.SharePrefUtil;
import com.pelvolix.ksbsender.utils.URLutils;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史数据统计,每天一行
 */
public class HistoryStatisticsActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "---------->TAG";
	private static final int QUERY_FAIL = 2;
	private String c_id;
	private String fail_msg;
	private RelativeLayout relativeLayout_back;
	private PullToRefreshListView pullToRefreshListView_history;
	private ListView listView_data;
	private StatisticsAdapter adapter;
	private List<StatisticsBean> list = new ArrayList<>();
	private Throwable throwable = new Throwable();

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_FAIL:
				Toast.makeText(HistoryStatisticsActivity.this, "查询失败," + fail_msg, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_statistics);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
			TestinAgent.uploadException(this, e.toString(), throwable);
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
		c_id = SharePrefUtil.getString(this, "c_id", "");
		relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);
		pullToRefreshListView_history = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView_history);
		listView_data = pullToRefreshListView_history.getRefreshableView();
		adapter = new StatisticsAdapter(list, this);
		listView_data.setDividerHeight(0);
		listView_data.setAdapter(adapter);
		pullToRefreshListView_history.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(URLutils.sender_history_statistics_data, c_id);
			}
		});
		relativeLayout_back.setOnClickListener(this);
		loadData(URLutils.sender_history_statistics_data, c_id);
	}

	public void loadData(String url, String c_id) {
		if (!NetworkHelper.isNetworkConnected(this)) {
			pullToRefreshListView_history.onRefreshComplete();
			Toast.makeText(this, "无网络连接!!", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("c_id", c_id);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "获取历史统计结果:" + responseInfo.result);
				pullToRefreshListView_history.onRefreshComplete();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject.getBoolean("success")) {
						JSONArray jsonArray = jsonObject.getJSONArray("obj");
						list.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							StatisticsBean bean = new StatisticsBean();
							JSONObject item = jsonArray.getJSONObject(i);
							bean.setDate(item.optString("date_time"));
							bean.setSuccess_num(item.optString("total_success"));
							bean.setAbnomal(item.optString("total_error"));
							bean.setMoney(item.optString("total_fee"));
							bean.setKm(item.optString("total_distance"));
							list.add(bean);
						}
						adapter.notifyDataSetChanged();
					} else {
						fail_msg = jsonObject.optString("errors");
						Message message = new Message();
						message.what = QUERY_FAIL;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pullToRefreshListView_history.onRefreshComplete();
				Toast.makeText(HistoryStatisticsActivity.this, "无法连接服务器!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_back:
			finish();
			break;
		}
	}
}
