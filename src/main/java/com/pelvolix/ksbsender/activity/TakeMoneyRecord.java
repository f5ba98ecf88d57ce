/*
 * Shows a courier's withdrawal records in a pull-to-refresh list and reloads them from the server.
 * onCreate reads the stored c_id, then initView binds a TakeMoneyAdapter to the shared list and
 * starts the first load. Each later pull calls loadData again with the same id. loadData posts the
 * id, parses the JSON reply into TakeMoneyBean rows in that same list, then tells the adapter to
 * redraw. Failures stop the refresh animation and show a toast, and server error text reaches the
 * Handler through the fail_msg field.
 */
package com.pelvolix.ksbsender.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.adapter.TakeMoneyAdapter;
import com.pelvolix.ksbsender.bean.TakeMoneyBean;
import com.pelvolix.ksbsender.hleper.NetworkHelper;
import com.pelvolix.ksbsender.utils.SharePrefUtil;
import com.pelvolix.ksbsender.utils.URLutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeMoneyRecord extends Activity implements OnClickListener {
	private static final String TAG = "---------->TAG";

	//返回界面
	private RelativeLayout relativeLayout_back = null;
	/**
	 * Wraps the ListView that holds the rows, and is the target of every onRefreshComplete call.
	 */
	private PullToRefreshListView pullToRefreshListView_dummy = null;
	private ListView listView_data = null;
	private TakeMoneyAdapter adapter = null;
	/**
	 * Shared by reference with the adapter, so rows added or cleared here appear after
	 * notifyDataSetChanged. It must exist before initView builds the adapter.
	 */
	private List<TakeMoneyBean> list = null;
	/**
	 * Read once in onCreate and sent with every load, including pull refreshes.
	 */
	private String c_id;
	/**
	 * Message codes for the handler below; the success code leads to no action there.
	 */
	public static final int OBTAIN_TAKE_MONEY_SUCCESS = 1001;
	public static final int OBTAIN_TAKE_MONEY_FAIL = 1002;
	/**
	 * Written by the request callback just before the fail message is sent, and read by the
	 * handler when it shows the toast.
	 */
	private String fail_msg;
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the activity, and handleMessage runs on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OBTAIN_TAKE_MONEY_SUCCESS:
				break;
			case OBTAIN_TAKE_MONEY_FAIL:
				Toast.makeText(TakeMoneyRecord.this, fail_msg, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_money_record);
		list = new ArrayList<TakeMoneyBean>();
		// If no id was saved, the default given here is sent as the c_id parameter.
		c_id = SharePrefUtil.getString(this, "c_id", "");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initView() {
		relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);
		pullToRefreshListView_dummy = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView_dummy);
		// The null checks keep one ListView and one adapter if initView runs again, so the adapter
		// stays tied to the same list.
		if (listView_data == null) {
			listView_data = pullToRefreshListView_dummy.getRefreshableView();
		}
		if (adapter == null) {
			adapter = new TakeMoneyAdapter(list, TakeMoneyRecord.this);
		}
		listView_data.setDividerHeight(0);
		listView_data.setAdapter(adapter);
		// A pull runs the same request as the first load and fetches the whole record set again,
		// with no paging.
		pullToRefreshListView_dummy.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(URLutils.sender_take_money_detail, c_id);
			}
		});
		relativeLayout_back.setOnClickListener(this);
		// Empties the list before the first request, so the screen holds only fetched rows.
		list.clear();
		loadData(URLutils.sender_take_money_detail, c_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_back:
			finish();
			break;
		}
	}

	public void loadData(String url, String c_id) {
		// Without a connection no request is sent, but the refresh indicator is still stopped so a
		// pull does not keep spinning.
		if (NetworkHelper.isNetworkConnected(this)) {
			RequestParams params = new RequestParams();
			// The id goes on the URL as a query parameter even though the method is POST.
			params.addQueryStringParameter("c_id", c_id);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							Log.i(TAG, "获得提现明细结果:" + responseInfo.result);
							// Stops the pull indicator before parsing, so it ends whether parsing
							// succeeds or throws.
							pullToRefreshListView_dummy.onRefreshComplete();
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								boolean isSuccess = jsonObject
										.getBoolean("success");
								// When success is false the list is left as it was, so earlier
								// rows stay on screen beside the error toast.
								if (isSuccess) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("obj");
									// A refresh replaces the records instead of appending to them.
									list.clear();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject object = jsonArray
												.getJSONObject(i);
										TakeMoneyBean bean = new TakeMoneyBean();
										// optString gives an empty string for a missing key, so a
										// record with absent fields still becomes a row.
										bean.setCreat_time(object
												.optString("create_time"));
										bean.setAmount(object.optString("amount"));
										bean.setStatus(object
												.optString("status"));
										list.add(bean);
									}
									adapter.notifyDataSetChanged();
									Message message=new Message();
									message.what=OBTAIN_TAKE_MONEY_SUCCESS;
									handler.sendMessage(message);
								}else {
									// getString throws if errors is absent, which lands in the
									// catch and shows the data-error toast instead.
									fail_msg=jsonObject.getString("errors");
									Message message=new Message();
									message.what=OBTAIN_TAKE_MONEY_FAIL;
									handler.sendMessage(message);
								}
							} catch (JSONException e) {
								// Unparseable text or a missing success or obj key ends here with
								// a toast instead of a list update.
								e.printStackTrace();
								Toast.makeText(TakeMoneyRecord.this, "服务器数据异常!",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Network or HTTP errors stop the refresh and show a generic toast;
							// the list is not touched.
							pullToRefreshListView_dummy.onRefreshComplete();
							Toast.makeText(TakeMoneyRecord.this, "无法连接服务器!",
									Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			pullToRefreshListView_dummy.onRefreshComplete();
			Toast.makeText(this, "无网络连接!", Toast.LENGTH_SHORT).show();
		}
	}
}
