/*
 * Shows the orders for one tab: the tab index from the fragment arguments picks a status code, and
 * that code plus the c_id from shared preferences are POSTed to the order-list URL. The JSON reply
 * is turned into OrderListBean objects that refill totalList in place, and then the adapter is
 * told to redraw. A load runs when the view is created, on pull-down, and on an
 * ACTION_REFRESH_ORDER_LISTVIEW broadcast, which is only received between onResume and onPause. A
 * failure reported by the server is shown through a Handler that reads the stored error text.
 */
package com.pelvolix.ksbsender.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.pelvolix.ksbsender.adapter.MyListViewAdapter;
import com.pelvolix.ksbsender.bean.OrderListBean;
import com.pelvolix.ksbsender.hleper.NetworkHelper;
import com.pelvolix.ksbsender.utils.SharePrefUtil;
import com.pelvolix.ksbsender.utils.URLutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表页面的fragment，根据tab索引加载不同配送状态的订单。
 */
@SuppressLint("HandlerLeak")
public class PagerFragment extends Fragment{
	private Context context;
	/**
	 * Tab position from the "tabindex" argument; the values 0 to 3 each select a status in
	 * onCreateView, and any other value leaves status null.
	 */
	private int index = 0;
	private static final String TAG = "---------->TAG";
	private PullToRefreshListView pullToRefreshListView_dummy;
	private ListView listView_fragment_infolist = null;
	private ImageView imageView_no_info;
	private List<OrderListBean> totalList = null;	//存储对象的集合
	private MyListViewAdapter adapter = null;
	private String c_id;
	private String status;
	/**
	 * Error text from the last unsuccessful reply, written in onSuccess just before
	 * ORDER_LIST_FAIL is posted and read later by the handler.
	 */
	private String fail_msg;
	/**
	 * Broadcast action that makes a resumed fragment reload its list.
	 */
	public final static String ACTION_REFRESH_ORDER_LISTVIEW = "action_refresh_order_listview";
	public final static int ORDER_LIST_FAIL = 2;
	public PagerFragment(){
	}
	public PagerFragment(Context context){
		this.context = context;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces any context given to the one-argument constructor with the hosting activity.
		context = getActivity();
		Bundle args = getArguments();
		// getArguments returns null when no Bundle was set, so the fragment must be created with
		// arguments holding the "tabindex" int.
		index = args.getInt("tabindex");
		totalList = new ArrayList<OrderListBean>();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Read again on every view creation with an empty-string default, so requests use whatever
		// c_id is stored at that moment.
		c_id = SharePrefUtil.getString(context, "c_id", "");
		Log.i(TAG, "c_id= "+c_id);
		View view = inflater.inflate(R.layout.fragment_dummy, null);
		pullToRefreshListView_dummy = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView_dummy);
		imageView_no_info = (ImageView) view.findViewById(R.id.imageView_no_info);
		listView_fragment_infolist = pullToRefreshListView_dummy.getRefreshableView();
		listView_fragment_infolist.setDividerHeight(0);//无分割线
		
		//根据列表索引。确定配送状态
		switch(index){
		case 0:
			status = "1";
			break;
		case 1:
			status = "3";
			break;
		case 2:
			status = "5";
			break;
		case 3:
			status = "-1";
			break;
		}
		// The adapter is built once per fragment instance, so a recreated view reuses it together
		// with the status it was first given.
		if(adapter==null){
			adapter = new MyListViewAdapter(getActivity(), totalList, status);
		}
		
		listView_fragment_infolist.setAdapter(adapter);
		// While the list is empty, the no-info image is shown in its place.
		listView_fragment_infolist.setEmptyView(imageView_no_info);
		
		adapter.start();
		
		
		// 下啦时动作
		pullToRefreshListView_dummy.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(URLutils.sender_order_list, c_id, status);
			}
		});
		// Initial load; the pull listener and the broadcast receiver call the same method with the
		// same arguments.
		loadData(URLutils.sender_order_list, c_id, status);
		return view;
		
	}
	
	/*注册广播接收者，接收刷新订单列表的广播,收到广播后，
	 * 重新请求网络数据，获取新订单，成功后替换totalList*/
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ACTION_REFRESH_ORDER_LISTVIEW)){
				loadData(URLutils.sender_order_list, c_id, status);
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		/*注册广播接收者*/
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_REFRESH_ORDER_LISTVIEW);
		// Paired with unregisterReceiver in onPause, so a broadcast sent while the fragment is
		// paused does not trigger a reload.
		context.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		context.unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * 根据不同的URL和发送状态请求数据，更新UI
	 * @param url
	 */
    public void loadData(String url, String c_id, String status) {
    	// When offline, no request is sent, but the pull indicator is still stopped so it does not
    	// keep spinning.
    	if(NetworkHelper.isNetworkConnected(context)){
    		RequestParams params = new RequestParams();
    		params.addBodyParameter("status", status);
    		// These are the method parameters, which shadow the fields of the same names, so the
    		// caller decides which status and c_id are sent.
    		params.addBodyParameter("c_id", c_id);
    		
    		HttpUtils httpUtils = new HttpUtils();
    		httpUtils.send(HttpRequest.HttpMethod.POST,
    				url,
    				params,
    				new RequestCallBack<String>() {
    			
    			@Override
    			public void onSuccess(ResponseInfo<String> responseInfo) {
    				Log.i(TAG, "获取列表结果:"+responseInfo.result);
    				try {
    					JSONObject jsonObject = new JSONObject(responseInfo.result);
    					// getBoolean throws JSONException when "success" is missing or not a
    					// boolean, which sends the reply to the catch below like any malformed
    					// body.
    					boolean isSuccess = jsonObject.getBoolean("success");
    					OrderListBean bean = null;
    					if(isSuccess){
    						//通知listview取消下拉刷新状态
    						pullToRefreshListView_dummy.onRefreshComplete();
    						
    						JSONArray jsonArray = jsonObject.getJSONArray("obj");
    						// Old orders are cleared only after a successful reply, so a failed
    						// request leaves the previous list on screen.
    						totalList.clear();
    						for(int i = 0; i < jsonArray.length(); i++){
    							bean = new OrderListBean();
    							JSONObject jsonItem = jsonArray.getJSONObject(i);
    							
    							//如果有详细地址，则拼接到sp_address字段后
    							String address_detail = jsonItem.optString("sp_address_detail");
    							// A JSON null comes back from optString as the text "null", so
    							// both that and an empty value are dropped; e.g. sp_address "Main
    							// St 5" with detail "Room 2" gives "Main St 5Room 2", while a null
    							// detail gives just "Main St 5".
    							if(address_detail.equals("")||address_detail.equals("null"))address_detail = "";
    							bean.setSp_address(jsonItem.optString("sp_address")+address_detail);
    							bean.setSp_name(jsonItem.optString("sp_name"));
    							bean.setSp_phone(jsonItem.optString("sp_phone"));
    							bean.setPrice(jsonItem.optString("order_fee"));
    							bean.setPlatform_name(jsonItem.optString("order_source"));
    							// An order_no of "12" becomes "12号"; a missing one gives just "号".
    							bean.setPlatform_no(jsonItem.optString("order_no")+"号");
    							
    							String detail = jsonItem.optString("buyer_address_detail");
    							// Only the text "null" needs replacing here, because an empty
    							// detail already adds nothing to the address.
    							if(detail.equals("null"))detail = "";
    							bean.setBuyer_address(jsonItem.optString("buyer_address")+detail);
    							bean.setBuyer_name(jsonItem.optString("buyer_name"));
    							bean.setBuyer_phone(jsonItem.optString("buyer_phone"));
    							bean.setId(jsonItem.optString("id"));
    							bean.setDistance(jsonItem.optString("distance"));
    							bean.setCreate_time(jsonItem.optString("create_time"));
    							bean.setRemarks(jsonItem.optString("remarks"));
    							bean.setFood_name(jsonItem.optString("contents"));
    							// optInt yields 0 when the field is absent or not numeric.
    							bean.setCourier_confirm_status(jsonItem.optInt("courier_confirm_status"));//骑士确认送达订单
    							totalList.add(bean);
    						}
    						Log.i(TAG, "" + totalList.toString());
    						adapter.notifyDataSetChanged();
    					}else{
    						//通知listview取消下拉刷新状态
    						pullToRefreshListView_dummy.onRefreshComplete();
    						
    						// getString throws when "errors" is missing, which sends control to
    						// the catch instead of the handler.
    						fail_msg = jsonObject.getString("errors");
    						Message msg = new Message();
    						msg.what = ORDER_LIST_FAIL;
    						// The handler reads fail_msg at the moment it handles the message, not
    						// when the message is posted.
    						handler.sendMessage(msg);
    					}
    				} catch (JSONException e) {
    					e.printStackTrace();
    					// The indicator is stopped on this path too, so every reply path ends the
    					// pull-down state.
    					pullToRefreshListView_dummy.onRefreshComplete();
    					Toast.makeText(context, "服务器数据异常!", Toast.LENGTH_SHORT).show();
    				}
    			}
    			@Override
    			public void onFailure(HttpException error, String msg) {
    				//通知listview取消下拉刷新状态
    				pullToRefreshListView_dummy.onRefreshComplete();
    				Toast.makeText(context, "无法连接服务器!", Toast.LENGTH_SHORT).show();
    			}
    		});
    	}else{
    		pullToRefreshListView_dummy.onRefreshComplete();
    		Toast.makeText(context, "无网络连接!!", Toast.LENGTH_SHORT).show();
    	}
	}
    
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the fragment; only ORDER_LIST_FAIL is acted on.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) { 
			case ORDER_LIST_FAIL:
				Toast.makeText(context, "获取信息失败,"+fail_msg, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
