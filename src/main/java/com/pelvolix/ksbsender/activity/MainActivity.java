/*
 * Main screen for receiving and accepting pushed orders: it restores the saved work status,
 * restarts or stops a location service to match it, and builds a left sliding menu (work toggle
 * plus navigation entries) over a four-page ViewPager of order lists. Order pushes arrive either
 * in the launching intent's extras or as a MESSAGE_RECEIVED_ACTION broadcast. Both paths parse the
 * JSON into an OrderPushBean stored in mapBean under the notification id, then showOrderDialog
 * displays it with a three-minute countdown and an accept button that posts to the server. HTTP
 * callbacks hand results to the shared handler, which also sets the push alias and tags and shows
 * the GPS prompt. initView must run before initTabHost, because the tabs use views that initView
 * finds.
 */
package com.pelvolix.ksbsender.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.adapter.MyFragmentPagerAdapter;
import com.pelvolix.ksbsender.bean.OrderPushBean;
import com.pelvolix.ksbsender.dialog.CustomDialog;
import com.pelvolix.ksbsender.dialog.CustomDialog2;
import com.pelvolix.ksbsender.fragment.PagerFragment;
import com.pelvolix.ksbsender.hleper.NetworkHelper;
import com.pelvolix.ksbsender.utils.ExampleUtil;
import com.pelvolix.ksbsender.utils.SharePrefUtil;
import com.pelvolix.ksbsender.utils.URLutils;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the menu opener and every sliding-menu entry, dispatching on
 * the clicked view's id in onClick.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Action used to start and stop the location service; each call also sets this app's package
	 * so the intent resolves only within the app.
	 */
	private static final String INTENT_ACTION = "com.pelvolix.ksbsender.service.LocationService";
	/**
	 * MessageReceiver accepts only this action and reads the message, extras and notification id
	 * under the KEY_ constants below.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.pelvolix.ksbsender.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_ID = "id";
	private TextView textView_sending;
	private TextView textView_completed;
	private TextView textView_wait_take;
	private ToggleButton toggleButton_work;
	private RelativeLayout relativeLayout_take_money;
	private RelativeLayout relativeLayout_data_statistics;
	private RelativeLayout relativeLayout_personal_data;
	private RelativeLayout relativeLayout_about_us;
	private RelativeLayout relativeLayout_exit;
	private RelativeLayout relativeLayout_open;
	private RelativeLayout relativeLayout_edit_pass;
	private ViewPager viewPager_order;
	private TextView textView_name;
	private SlidingMenu slidingMenu_main;
	private CustomDialog dialog;
	private LinearLayout linearLayout_headline_bg;
	private List<Fragment> list = null;
	private TextView[] arrTitles = null;
	private long exitTime = 0;// 退出时间,实现提示再按一次退出
	private String message;
	private String extra;
	private static final String TAG = "---------->TAG";
	/**
	 * Static so it stays readable across instances; 1 means working (toggle on, location service
	 * started), 2 means off; 0, the preference default, matches neither branch in onCreate.
	 */
	public static int work_status;
	private boolean is_begain_work;
	/**
	 * What-codes for the handler; alias and tag registration both go through it rather than being
	 * called directly.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	private String c_id;
	private String c_phone;
	private String id;
	private String c_name;
	private String office_id;
	private String name;
	private MessageReceiver mMessageReceiver;
	private int flag_intent;
	/**
	 * Id of the latest pushed notification and the key into mapBean; it is still 0 when initView
	 * handles a push that came in through the launch intent.
	 */
	private int notificationId;
	private NotificationManager manager;
	/**
	 * Handler codes for the accept-order and status-report results delivered by the HTTP
	 * callbacks.
	 */
	private final static int JIEDAN_SUCCESS = 1003;
	private final static int JIEDAN_FAIL = 1004;
	private final static int NEED_OPEN_GPS = 1006;
	private final static int REPORT_WORK_STATUE_SUCCESS = 1007;
	private final int REPORT_WORK_STATUE_FAIL = 1008;
	/**
	 * Set from the server's "errors" field just before JIEDAN_FAIL is sent, so the handler can
	 * show it in its toast.
	 */
	private String fali_msg;
	private String report_fail;
	private Vibrator vibrator;
	/**
	 * Parsed pushes keyed by notification id as a string; a new push with the same id replaces the
	 * old entry.
	 */
	private Map<String, OrderPushBean> mapBean = new HashMap<>();
	private List<String> list_id = new ArrayList<>();
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Status, phone and the begun-work flag all come from shared preferences, so they survive
		// restarts.
		work_status = SharePrefUtil.getInt(MainActivity.this, "work_status", 0);
		Log.i(TAG, "工作状态:" + work_status);
		c_phone = SharePrefUtil.getString(MainActivity.this, "c_phone", "");
		is_begain_work = SharePrefUtil.getBoolean(MainActivity.this,
				"is_begain_work", false);
		// A disabled GPS is only reported through a handler message, so the prompt dialog is built
		// after onCreate returns.
		isOpenGPS();
		try {
			if (work_status == 1) {
				Intent intent = new Intent();
				intent.setAction(INTENT_ACTION);
				intent.setPackage(getPackageName());
				// Stopping before starting means a location service left running from an earlier
				// session is started again rather than left as it was.
				stopService(intent);
				Intent intent1 = new Intent();
				intent1.setAction(INTENT_ACTION);
				intent1.setPackage(getPackageName());
				startService(intent1);
			}

			if (work_status == 2) {
				// Status 2 (off) asks the user whether to start work.
				isToWork();
			}
			// 获得从消息跳转过来的参数
			Bundle bundle = this.getIntent().getExtras();
			flag_intent = bundle.getInt("flag_intent");
			message = bundle.getString("xiaoxi");
			extra = bundle.getString("extra");
			// Order matters: initTabHost reads linearLayout_headline_bg and viewPager_order, which
			// are looked up here.
			initView();
			initTabHost();
			registerMessageReceiver();

		} catch (Exception e) {
			e.printStackTrace();
			// Failures are reported to both analytics SDKs as well as printed.
			MobclickAgent.reportError(getApplicationContext(), e);
			TestinAgent.uploadException(this, e.toString(), e);
		}
	}

	public void initView() {
		list_id.clear();
		manager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// c_id becomes the push alias and is sent when accepting an order; c_name and office_id
		// become push tags.
		c_id = SharePrefUtil.getString(MainActivity.this, "c_id", "");
		c_name = SharePrefUtil.getString(MainActivity.this, "c_name", "");
		office_id = SharePrefUtil.getString(MainActivity.this, "office_id", "");

		viewPager_order = (ViewPager) findViewById(R.id.viewPager_main);
		linearLayout_headline_bg = (LinearLayout) findViewById(R.id.linearLayout_headline_bg);
		relativeLayout_open = (RelativeLayout) findViewById(R.id.relativeLayout_open);
		textView_completed = (TextView) findViewById(R.id.textView_completed);
		textView_wait_take = (TextView) findViewById(R.id.textView_wait_take);
		textView_sending = (TextView) findViewById(R.id.textView_sending);
		// 设置SlidingMenu的相关属性
		slidingMenu_main = new SlidingMenu(this);
		slidingMenu_main.setMode(SlidingMenu.LEFT);// 设置菜单从左边划出
		slidingMenu_main.setMenu(R.layout.slidingmenu_left);
		textView_name = (TextView) slidingMenu_main
				.findViewById(R.id.textView_name);
		textView_name.setText(c_name);
		toggleButton_work = (ToggleButton) slidingMenu_main
				.findViewById(R.id.toggleButton_work);
		relativeLayout_take_money = (RelativeLayout) slidingMenu_main
				.findViewById(R.id.relativeLayout_take_money);
		relativeLayout_data_statistics = (RelativeLayout) slidingMenu_main
				.findViewById(R.id.relativeLayout_data_statistics);
		relativeLayout_personal_data = (RelativeLayout) slidingMenu_main
				.findViewById(R.id.relativeLayout_personal_data);
		relativeLayout_about_us = (RelativeLayout) slidingMenu_main
				.findViewById(R.id.relativeLayout_about_us);
		relativeLayout_edit_pass = (RelativeLayout) slidingMenu_main
				.findViewById(R.id.relativeLayout_edit_pass);
		relativeLayout_exit = (RelativeLayout) slidingMenu_main
				.findViewById(R.id.relativeLayout_exit);

		// The toggle state is set before its listener is attached, so this initial setChecked does
		// not start the service or send a status report.
		if (work_status == 1) {
			toggleButton_work.setChecked(true);
		} else {
			toggleButton_work.setChecked(false);
		}

		toggleButton_work
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Turning on sets status 1, starts the location service, reports "1" to
						// the server and saves is_begain_work; turning off does the reverse with
						// status 2.
						if (isChecked) {
							work_status = 1;
							Intent intent = new Intent();
							intent.setAction(INTENT_ACTION);
							intent.setPackage(getPackageName());
							startService(intent);
							reportWorkStatus(
									URLutils.sender_report_work_status,
									c_phone, work_status + "");
							SharePrefUtil.saveBoolean(MainActivity.this,
									"is_begain_work", true);
						} else {
							work_status = 2;
							Intent intent = new Intent();
							intent.setAction(INTENT_ACTION);
							intent.setPackage(getPackageName());
							stopService(intent);
							reportWorkStatus(
									URLutils.sender_report_work_status,
									c_phone, work_status + "");
							SharePrefUtil.saveBoolean(MainActivity.this,
									"is_begain_work", false);
						}

					}
				});
		// 设置滑动剩下的菜单的宽度（view的宽度）
		slidingMenu_main.setBehindWidth(getResources().getDisplayMetrics().widthPixels * 4 / 5);
		slidingMenu_main.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);

		relativeLayout_open.setOnClickListener(this);
		relativeLayout_take_money.setOnClickListener(this);
		relativeLayout_data_statistics.setOnClickListener(this);
		relativeLayout_personal_data.setOnClickListener(this);
		relativeLayout_about_us.setOnClickListener(this);
		relativeLayout_edit_pass.setOnClickListener(this);
		relativeLayout_exit.setOnClickListener(this);

		// A HashSet, so if the name and office id are equal they collapse into one tag.
		Set<String> tagSet = new HashSet<String>();
		tagSet.add(c_name);
		tagSet.add(office_id);
		// Both go through handler messages, so the push SDK calls run on the main looper after
		// initView returns.
		setAlias();
		setTag(tagSet);

		// 推送
		if (flag_intent == 2) {
			orderPushJsonTo(extra, "" + notificationId);
			showOrderDialog(notificationId);
		}
	}

	/******************
	 * ViewPager
	 ***************************************/

	public void initTabHost() {

		// Expects the headline layout to have at least four children, each a TextView; each view's
		// tag holds its page index so a click can select that page.
		arrTitles = new TextView[4];
		for (int i = 0; i < arrTitles.length; i++) {

			arrTitles[i] = (TextView) linearLayout_headline_bg.getChildAt(i);
			arrTitles[i].setEnabled(true);
			arrTitles[i].setTag(i);
			arrTitles[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager_order.setCurrentItem((Integer) v.getTag());
				}
			});
		}
		// The first tab starts highlighted: disabled, with the order colour and background;
		// onPageSelected applies the same look to whichever page is selected.
		arrTitles[0].setEnabled(false);
		arrTitles[0].setTextColor(getResources().getColor(R.color.order_tv));
		arrTitles[0].setBackgroundResource(R.drawable.order_tv_bg);
		list = new ArrayList<Fragment>();
		// Each fragment learns which list it shows through its "tabindex" argument, 0 to 3.
		for (int i = 0; i < 4; i++) {
			PagerFragment frags = new PagerFragment(MainActivity.this);
			Bundle data = new Bundle();
			data.putInt("tabindex", i);
			frags.setArguments(data);
			list.add(frags);
		}
		viewPager_order.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), list));
		viewPager_order.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onPageSelected(int position) {
				// Resets all headers before highlighting the selected one; setBackground needs a
				// newer API level, hence the NewApi suppression.
				for (int i = 0; i < arrTitles.length; i++) {
					arrTitles[i].setEnabled(true);
					arrTitles[i].setTextColor(Color.WHITE);
					arrTitles[i].setBackground(null);
				}
				arrTitles[position].setEnabled(false);
				arrTitles[position].setTextColor(getResources().getColor(
						R.color.order_tv));
				arrTitles[position].setBackgroundResource(R.drawable.order_tv_bg);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@SuppressLint("NewApi")
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(MainActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MainActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate's try block failed before registration, so there is nothing to
		// unregister.
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
		}
	}

	public void isToWork() {
		// Only status 2 shows the prompt; the positive button opens the sliding menu where the
		// work toggle lives.
		if (work_status == 2) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					MainActivity.this);
			View view = LayoutInflater.from(MainActivity.this).inflate(
					R.layout.dialog_is_work, null);
			customBuilder.setContentView(view);
			customBuilder.setPositiveButton("去开工",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							slidingMenu_main.showMenu();
							dialog.dismiss();
						}
					});
			customBuilder.setNegativeButton("暂不",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = customBuilder.create();
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
		}
	}

	/**
	 * Checks only the GPS provider; network-based location does not count as enabled here.
	 */
	public void isOpenGPS() {
		LocationManager manager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!gps) {
			Message message = new Message();
			message.what = NEED_OPEN_GPS;
			handler.sendMessage(message);

		}

	}

	/**
	 * id is a notification id used as the mapBean key; a failed JSON parse leaves no entry, and
	 * the user sees a toast instead of the dialog.
	 */
	public void showOrderDialog(final int id) {
		CustomDialog2.Builder customBuilder = new CustomDialog2.Builder(
				MainActivity.this);
		View view = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.dialog_order_wait_accept, null);
		TextView textView_sp_name = (TextView) view
				.findViewById(R.id.textView_sp_name);
		final TextView textView_second = (TextView) view
				.findViewById(R.id.textView_second);
		TextView textView_platform_name = (TextView) view
				.findViewById(R.id.textView_platform_name);
		TextView textView_platform_num = (TextView) view
				.findViewById(R.id.textView_platform_num);
		TextView textView_sp_address = (TextView) view
				.findViewById(R.id.textView_sp_address);
		TextView textView_sp_phone = (TextView) view
				.findViewById(R.id.textView_sp_phone);
		ImageView imageView_platform_icon = (ImageView) view
				.findViewById(R.id.imageView_platform_icon);
		final OrderPushBean bean = mapBean.get(id + "");
		if (bean == null) {
			Toast.makeText(MainActivity.this, "无法获取推送数据", Toast.LENGTH_SHORT).show();
		} else {

			// 根据外卖平台设置名称和图标
			if (bean.getTakeout_platform().equals("KSB")) {
				textView_platform_name.setText("其他");
				imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_qita_icon);
			} else if (bean.getTakeout_platform().equals("BD")) {
				textView_platform_name.setText("百度外卖");
				imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_baidu_icon);
			} else if (bean.getTakeout_platform().equals("TB")) {
				textView_platform_name.setText("口碑外卖");
				imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_koubei_icon);
			} else if (bean.getTakeout_platform().equals("MT")) {
				textView_platform_name.setText("美团外卖");
				imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_meituan_icon);
			} else {
				textView_platform_name.setText("饿了么外卖");
				imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_elem_icon);
			}
			textView_sp_name.setText(bean.getSp_name());
			textView_sp_address.setText(bean.getSp_address());
			textView_sp_phone.setText(bean.getSp_phone());
			textView_platform_num.setText(bean.getOrder_no());
			customBuilder.setContentView(view);
			// Accepting clears the matching system notification, posts the order's own id (not the
			// notification id) with c_id, then dismisses the dialog.
			customBuilder.setPositiveButton("",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.i(TAG, "flag=" + flag_intent + "通知ID=" + id);
							JPushInterface.clearNotificationById(
									MainActivity.this, id);
							Log.i(TAG, "点击的id:" + bean.getId());
							jieDan(URLutils.sender_order_jiedan,
									c_id, bean.getId());
							dialog.dismiss();
						}
					});
			final CustomDialog2 dialog = customBuilder.create();
			dialog.show();
			// Not cancelable, so only accepting or the countdown running out closes it.
			dialog.setCancelable(false);

			// 倒计时: 推送后3分钟内未接单则关闭对话框
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!dialog.isShowing()) {
						return;
					}
					// Rescheduled before updating; the loop ends only on the first run that finds
					// the dialog no longer showing.
					handler.postDelayed(this, 1000);// 每秒执行一次
					// Once the label reads "0" nothing more is updated.
					if (!textView_second.getText().toString().equals("0")) {
						long push_time = bean.getCreat_time();
						long currentTime = System.currentTimeMillis();
						// At 180000 ms (three minutes) or more the label is set to "0" and the
						// dialog is dismissed, which ends the loop on its next run.
						if (currentTime - push_time >= 180000) {
							textView_second.setText("0");
							dialog.dismiss();
						} else {
							long v = (180000 - (currentTime - push_time)) / 1000;
							textView_second.setText("" + v);
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_open:
			slidingMenu_main.showMenu();
			break;
		case R.id.relativeLayout_take_money:
			Intent intent = new Intent(this, TakeMoneyActivity1.class);
			startActivity(intent);

			break;
		case R.id.relativeLayout_data_statistics:
			startActivity(new Intent(this, StatisticsActivity.class));
			break;
		case R.id.relativeLayout_personal_data:
			startActivity(new Intent(this, PersonaDataActivity.class));

			break;
		case R.id.relativeLayout_about_us:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.relativeLayout_edit_pass:
			startActivity(new Intent(this, EditPassActivity.class));
			break;

		case R.id.relativeLayout_exit:
			// Exit goes through a confirmation whose wording depends on work status.
			isWorkDialog();
			break;
		}
	}

	public void isWorkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("温馨提示");
		// Status 1 warns that work is still on before exiting.
		if (work_status == 1) {
			builder.setMessage("您还未收工,确定退出吗?");
		} else {
			builder.setMessage("您是要退出应用吗?");
		}

		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming ends the whole process at once; the cancel button does
						// nothing but close the dialog.
						System.exit(0);
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.create().show();
	}

	// 在线推送
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				Log.i(TAG, "Set tag and alias success");
				break;
			case 6002:
				Log.i(TAG,
						"Failed to set alias and tags due to timeout. Try again after 60s.");
				break;

			default:

			}
		}

	};
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				Log.i(TAG, "Set tag and alias success");
				break;
			case 6002:
				Log.i(TAG,
						"Failed to set alias and tags due to timeout. Try again after 60s.");
				break;

			default:

			}
		}
	};

	/**
	 * Created as a field on the UI thread, so messages from network callbacks and from setTag or
	 * setAlias are handled on the main thread.
	 */
	Handler handler = new Handler() { // 声明Handler对象
		public void handleMessage(Message msg) { // 重写handleMessage方法
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;
			// A successful accept broadcasts the refresh action so the PagerFragment lists reload.
			case JIEDAN_SUCCESS:
				Toast.makeText(MainActivity.this, "接单成功", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.setAction(PagerFragment.ACTION_REFRESH_ORDER_LISTVIEW);
				sendBroadcast(intent);
				break;

			case JIEDAN_FAIL:
				Toast.makeText(MainActivity.this, "接单失败," + fali_msg,
						Toast.LENGTH_SHORT).show();
				break;

			case NEED_OPEN_GPS:
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						MainActivity.this);
				View view = LayoutInflater.from(MainActivity.this).inflate(
						R.layout.dialog_open_gps, null);
				customBuilder.setContentView(view);
				customBuilder.setPositiveButton("去打开",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								// Opens the system location settings so the user can turn GPS on.
								intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								MainActivity.this.startActivity(intent);

								dialog.dismiss();
							}
						});
				// Stored in the shared dialog field, replacing any reference left by isToWork.
				dialog = customBuilder.create();
				dialog.show();
				break;

			case REPORT_WORK_STATUE_FAIL:
				Toast.makeText(MainActivity.this, "上报失败," + report_fail,
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	/**
	 * Hands the tags to the handler, which registers them with the push SDK and passes a null
	 * alias.
	 */
	public void setTag(Set<String> set) {
		handler.sendMessage(handler.obtainMessage(MSG_SET_TAGS, set));
	}

	/**
	 * Hands c_id to the handler as the push alias, with null tags.
	 */
	public void setAlias() {
		handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, c_id));
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// High priority so this receiver gets the broadcast before lower-priority ones.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				// The id defaults to 0 when absent; it keys both the stored bean and the dialog
				// lookup.
				notificationId = intent.getIntExtra(KEY_ID, 0);
				orderPushJsonTo(extras, "" + notificationId);
				Log.i(TAG, extras);
				showOrderDialog(notificationId);
			}
		}

	}

	/**
	 * 推送提醒通知
	 */
	public void showNotification() {
		// Uses the message taken from the launch intent; the fixed notification id 6688 means each
		// call replaces the previous one. manager is set in initView, so that must run first.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, 2);
		builder.setContentTitle("您有新的消息");
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentText(message);

		Notification notification = builder.build();
		notification.defaults = Notification.DEFAULT_VIBRATE;
		notification.contentIntent = pendingIntent;
		manager.notify(6688, notification);
	}

	// Json解析
	public void orderPushJsonTo(String str, String ids) {
		// push_time uses getLong, so a missing or non-numeric value throws and no bean is stored;
		// the other fields use optString and default to empty.
		OrderPushBean bean = new OrderPushBean();
		try {
			JSONObject jsonObject = new JSONObject(str);
			bean.setId(jsonObject.optString("id"));
			bean.setSp_name(jsonObject.optString("sp_name"));
			bean.setCreat_time(jsonObject.getLong("push_time"));
			bean.setSp_address(jsonObject.optString("sp_address"));
			bean.setSp_phone(jsonObject.optString("sp_phone"));
			bean.setTakeout_platform(jsonObject.optString("takeout_platform"));
			// The order number is shown with a suffix character appended.
			bean.setOrder_no(jsonObject.optString("order_no") + "号");
			mapBean.put(ids, bean);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 接单
	 */
	public void jieDan(String url, String c_id, String id) {
		// Without a connection it only shows a toast; otherwise it posts c_id and the order id and
		// reads a JSON reply with a boolean "success".
		if (NetworkHelper.isNetworkConnected(MainActivity.this)) { // 无网络错误处理
			RequestParams params = new RequestParams();
			params.addBodyParameter("c_id", c_id);
			params.addBodyParameter("id", id);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i(TAG, "接单结果:" + responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								boolean isSuccess = jsonObject
										.getBoolean("success");
								if (isSuccess) {
									// 成功
									Message message = new Message();
									message.what = JIEDAN_SUCCESS;
									handler.sendMessage(message);
								} else {
									// 失败
									fali_msg = jsonObject.getString("errors");
									Message message = new Message();
									message.what = JIEDAN_FAIL;
									handler.sendMessage(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(MainActivity.this, "无法连接服务器!",
									Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			Toast.makeText(MainActivity.this, "无网络连接!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 上报工作状态
	 */
	public void reportWorkStatus(String url, String c_phone, String status) {
		// Same request pattern as jieDan, sending phone and status; a failure reply's "errors"
		// text goes to report_fail for the handler's toast.
		if (NetworkHelper.isNetworkConnected(MainActivity.this)) { // 无网络错误处理
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", c_phone);
			params.addBodyParameter("status", status);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i(TAG, "接单结果:" + responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								boolean isSuccess = jsonObject
										.getBoolean("success");
								if (isSuccess) {
									// 成功
									Message message = new Message();
									message.what = REPORT_WORK_STATUE_SUCCESS;
									handler.sendMessage(message);
								} else {
									// 失败

									report_fail = jsonObject
											.getString("errors");
									Message message = new Message();
									message.what = REPORT_WORK_STATUE_FAIL;
									handler.sendMessage(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(MainActivity.this, "无法连接服务器!",
									Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			Toast.makeText(MainActivity.this, "无网络连接!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while working opens the exit dialog; otherwise it takes two presses within 2000 ms.
		// Since exitTime starts at 0, the first press always shows the toast. Example: press at t
		// stores t; a press at t+1500 exits, while one at t+2500 shows the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (work_status==1) {
				isWorkDialog();
			} else {
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					System.exit(0);
				}
			}
			// Consumes the back press, so the default handling never finishes the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
