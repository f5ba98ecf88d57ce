/*
 * Binds delivery orders to rows of a list and turns row taps into server calls. getView picks one
 * of four layouts from the status string given at construction: status 1 offers an accept button
 * and then a 15-minute countdown, status 3 shows confirm and abnormal-report actions, status 5 a
 * compact card, and any other value a card with an abnormal-reason badge. Taps call jieDan or
 * statusChange, which post form fields with xUtils HttpUtils and report back through the shared
 * handler. The handler shows toasts and, after a status change succeeds, broadcasts a list-refresh
 * action. start and stop drive a once-per-second redraw so the countdowns tick.
 */
package com.pelvolix.ksbsender.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.pelvolix.ksbsender.bean.FoodContentsBean;
import com.pelvolix.ksbsender.bean.OrderListBean;
import com.pelvolix.ksbsender.dialog.CustomDialog;
import com.pelvolix.ksbsender.fragment.PagerFragment;
import com.pelvolix.ksbsender.hleper.NetworkHelper;
import com.pelvolix.ksbsender.hleper.StrTodate;
import com.pelvolix.ksbsender.service.LocationService;
import com.pelvolix.ksbsender.utils.SharePrefUtil;
import com.pelvolix.ksbsender.utils.URLutils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter instance serves every row, so its mutable fields (dialog views, remarks,
 * coordinates, failure texts) hold only the values from the latest dialog, tap or reply, not
 * per-row state.
 */
public class MyListViewAdapter extends BaseAdapter {

	/**
	 * Held by reference as passed in; jieDan changes beans inside it in place, so the caller sees
	 * the accepted flag too.
	 */
	private List<OrderListBean> list = null;
	private Context context = null;
	/**
	 * Replaced each time a food name is tapped, together with dialog below; only the most recent
	 * dialog is referenced.
	 */
	private FoodNameAdapter adapter = null;
	private CustomDialog dialog;

	/**
	 * These option rows and check boxes are looked up again each time the abnormal-report dialog
	 * opens, so they always point at the views of the newest dialog, which is what MyClick
	 * toggles.
	 */
	private RelativeLayout relativeLayout_gai;
	private RelativeLayout relativeLayout_cancel;
	private RelativeLayout relativeLayout_food;
	private RelativeLayout relativeLayout_rejection;
	private RelativeLayout relativeLayout_damage;
	private RelativeLayout relativeLayout_touch;
	private CheckBox checkBox_gai;
	private CheckBox checkBox_cancel;
	private CheckBox checkBox_food;
	private CheckBox checkBox_rejection;
	private CheckBox checkBox_damage;
	private CheckBox checkBox_touch;
	/**
	 * Reason chosen in the abnormal dialog; reset to null when the dialog opens, set by MyClick,
	 * then posted by statusChange.
	 */
	private String remarks;
	/**
	 * Re-read from shared preferences at the start of every getView, and read by the click
	 * listeners at tap time rather than at bind time.
	 */
	private String c_id;
	/**
	 * Longitude and latitude copied as strings from LocationService's static fields at the moment
	 * a confirm button is tapped.
	 */
	private String c_x;
	private String c_y;
	
	/**
	 * Reassigned on every createPopup call; the adapter keeps no reference to earlier popups.
	 */
	private PopupWindow mPopupMenu = null;
	
	/**
	 * Chooses the getView layout branch ("1", "3", "5" or anything else) and is also sent as the
	 * status field of the accept request.
	 */
	private String status;
    
	private static final String TAG = "---------->TAG";

	/**
	 * Message codes posted from the HTTP callbacks to handler; the two success and two failure
	 * codes map one-to-one to the toasts in handleMessage.
	 */
	private static final int COMPLETE_SUCCESS = 1001;
	private static final int COMPLETE_FAIL = 1002;
	private static final int JIEDAN_SUCCESS = 1003;
	private static final int JIEDAN_FAIL = 1004;

	/**
	 * Server error text, written by statusChange just before it posts COMPLETE_FAIL so
	 * handleMessage can append it to the toast.
	 */
	private String fail_message;
	/**
	 * Same role as fail_message, but for the accept request and the JIEDAN_FAIL message.
	 */
	private String fail_msg;

    /**
     * Gates the redraw loop: runnable reschedules itself only while this is true.
     */
    private boolean isPlay = false;
    /**
     * Each run, while isPlay holds, schedules itself again 1000 ms later and calls
     * notifyDataSetChanged, which makes the list call getView again and recompute the countdown
     * text; once isPlay is false the next pending run does nothing and the loop ends.
     */
    private Runnable runnable = new Runnable() {
		
		public void run() {
			if (isPlay) {
	            handler.postDelayed(runnable, 1000);
	            notifyDataSetChanged();
	        }
		}
	};

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * created the adapter; handleMessage and the delayed runnable run there.
     */
    private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case COMPLETE_SUCCESS:
				// Broadcasting the refresh action asks the receiving fragment to reload orders, so
				// a confirmed or reported order leaves this list.
				Intent intent = new Intent();
				intent.setAction(PagerFragment.ACTION_REFRESH_ORDER_LISTVIEW);
				context.sendBroadcast(intent);
				Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
				break;
			case COMPLETE_FAIL:
				Toast.makeText(context, "操作失败," + fail_message, Toast.LENGTH_SHORT).show();
				break;
			case JIEDAN_SUCCESS:
				Toast.makeText(context, "接单成功", Toast.LENGTH_SHORT).show();
				break;
			case JIEDAN_FAIL:
				Toast.makeText(context, "接单失败," + fail_msg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Leaves context, list and status null; getCount, getView and the request methods rely on the
	 * three-argument constructor having set them.
	 */
	public MyListViewAdapter() {
		super();
	}

	/**
	 * status is fixed for the adapter's lifetime; a list in another state needs its own adapter
	 * instance.
	 */
	public MyListViewAdapter(Context context, List<OrderListBean> list,
			String status) {
		super();
		this.context = context;
		this.list = list;
		this.status = status;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Uses the position as the id, so ids are not stable when the list contents change.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fills one row from list.get(position); because rows are recycled, every visibility, text and
	 * listener that a branch relies on is set again on every call instead of only when the row is
	 * first inflated.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Refreshed here so that a changed courier id in preferences is picked up on the next
		// redraw.
		c_id = SharePrefUtil.getString(context, "c_id", "");
		// First use of this row view: inflate the layout once and cache the child views in a
		// ViewHolder to avoid repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order_list2, null);
			// 订单信息LinearLayout
			holder.linearLayout_order_info = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_order_info);

			// 平台名称
			holder.textView_platform_name = (TextView) convertView
					.findViewById(R.id.textView_platform_name);

			// 接单平台编号
			holder.textView_platform_no = (TextView) convertView
					.findViewById(R.id.textView_platform_no);

			// 平台图标
			holder.imageView_platform_icon = (ImageView) convertView
					.findViewById(R.id.imageView_platform_icon);

			// 食品名、、、
			holder.textView_food = (TextView) convertView
					.findViewById(R.id.textView_food);

			// 商家名
			holder.textView_name = (TextView) convertView
					.findViewById(R.id.textView_name);

			// 商家电话
			holder.textView_phone = (TextView) convertView
					.findViewById(R.id.textView_phone);

			// 商家地址
			holder.textView_address = (TextView) convertView
					.findViewById(R.id.textView_address);

			// 异常订单标签
			holder.imageView_abnormal_type = (ImageView) convertView
					.findViewById(R.id.imageView_abnormal_type);

			// 分隔1
			holder.fenge1 = (TextView) convertView.findViewById(R.id.fenge1);

			// 买家姓名
			holder.textView_buyer_name = (TextView) convertView
					.findViewById(R.id.textView_buyer_name);
			holder.relativeLayout_buyer_name = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_buyer_name);

			// 买家地址
			holder.textView_buyer_address = (TextView) convertView
					.findViewById(R.id.textView_buyer_address);
			holder.relativeLayout_buyer_address = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_buyer_address);

			// 买家电话
			holder.textView_buyer_phone = (TextView) convertView
					.findViewById(R.id.textView_buyer_phone);
			holder.relativeLayout_buyer_phone = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_buyer_phone);

			// 金额和距离
			holder.textView_money_km = (TextView) convertView
					.findViewById(R.id.textView_money_km);

			// 时计
			holder.textView_count_down = (TextView) convertView
					.findViewById(R.id.textView_count_down);

			// 时计图标
			holder.imageView_timekeeper = (ImageView) convertView
					.findViewById(R.id.imageView_timekeeper);

			holder.relativeLayout_button = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_button);

			// 确认收货按钮
			holder.textView_confirm = (TextView) convertView
					.findViewById(R.id.textView_confirm);

			// 填写异常订单按钮
			holder.textView_abnormal = (TextView) convertView
					.findViewById(R.id.textView_abnormal);

			holder.imageView_phone = (ImageView) convertView
					.findViewById(R.id.imageView_phone);

			holder.relativeLayout_sp_phone = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_sp_phone);

			// 接单时间
			holder.textView_create_time = (TextView) convertView
					.findViewById(R.id.textView_create_time);

			// 改天送达确认按钮
			holder.button_gai_confirm = (Button) convertView
					.findViewById(R.id.button_gai_confirm);

			// Stores the holder on the view so a recycled convertView can hand it back through
			// getTag below.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The fields above the status switch are filled the same way for all four layouts.
		holder.textView_create_time.setText(list.get(position).getCreate_time());

		// 商家地址
		holder.textView_address.setText(list.get(position).getSp_address());

		// 商家名称
		holder.textView_name.setText(list.get(position).getSp_name());

		// 买家地址
		holder.textView_buyer_address.setText(list.get(position)
				.getBuyer_address());

		// 买家姓名
		holder.textView_buyer_name.setText(list.get(position).getBuyer_name());

		// 买家电话
		holder.textView_buyer_phone.setText(list.get(position)
				.getBuyer_phone());

		// 平台编号
		holder.textView_platform_no.setText(list.get(position)
				.getPlatform_no());

		holder.textView_food.setClickable(true);
		// A fresh item list per bind; the food-name click listeners capture it, so the dialog
		// shows the items of this row.
		final List<FoodContentsBean> list2 = new ArrayList<FoodContentsBean>();
		// Cleared first so a recycled row does not keep the previous order's food text when
		// parsing yields no items.
		holder.textView_food.setText("");
		// 解析菜品列表
		try {
			// getFood_name holds a JSON array of objects with itemName, quantity and totalPrice,
			// parsed here into FoodContentsBean entries.
			JSONArray jsonArray = new JSONArray(list.get(position).getFood_name());
			for (int i = 0; i < jsonArray.length(); i++) {
				FoodContentsBean bean = new FoodContentsBean();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Only the first item's name is shown in the row, followed by "..", as a hint that
				// the full list opens on tap.
				if (i == 0) {
					holder.textView_food.setText(jsonObject
							.optString("itemName") + "..");
				}
				bean.setItem_name(jsonObject.optString("itemName"));
				bean.setQuantity(jsonObject.optInt("quantity"));
				// totalPrice is an integer in hundredths; valueOf with scale 2 moves the point,
				// e.g. 1250 becomes 12.50 and stripTrailingZeros makes it 12.5.
				BigDecimal yuan = BigDecimal.valueOf(jsonObject.optLong("totalPrice"), 2).stripTrailingZeros();
				bean.setTotal_price(yuan);
				list2.add(bean);
			}
		} catch (JSONException e1) {
			// On malformed JSON the loop stops; beans added before the bad entry stay in list2 and
			// the row text keeps whatever was set so far.
			e1.printStackTrace();
		}

		if (status.equals("1")) {
			// 食品名称点击事件
			holder.textView_food.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Opens a dialog listing every parsed item through FoodNameAdapter; tapping
					// outside dismisses it.
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(
							context);
					View customView = LayoutInflater.from(context).inflate(
							R.layout.dialog_food_name, null);
					ListView listView_food = (ListView) customView
							.findViewById(R.id.listView_food);
					adapter = new FoodNameAdapter(list2, context);
					listView_food.setAdapter(adapter);
					customBuilder.setContentView(customView);
					dialog = customBuilder.create();
					dialog.show();
					dialog.setCanceledOnTouchOutside(true);
				}
			});

			// 是否接单了
			if (list.get(position).getCourier_confirm_status() == 0) {
				holder.textView_money_km.setVisibility(View.GONE);
				holder.imageView_timekeeper.setVisibility(View.GONE);
				holder.textView_count_down.setVisibility(View.GONE);
				holder.textView_confirm.setVisibility(View.VISIBLE);
				holder.textView_confirm.setText("接 单");
			} else {
				holder.textView_money_km.setVisibility(View.GONE);
				holder.imageView_timekeeper.setVisibility(View.VISIBLE);
				holder.textView_count_down.setVisibility(View.VISIBLE);
				holder.textView_confirm.setVisibility(View.GONE);
			}

			// In status 1 this slot shows the merchant phone and all buyer rows and the button bar
			// are visible.
			holder.textView_phone.setText(list.get(position).getSp_phone());
			holder.imageView_abnormal_type.setVisibility(View.GONE);
			holder.fenge1.setVisibility(View.VISIBLE);
			holder.relativeLayout_buyer_address.setVisibility(View.VISIBLE);
			holder.relativeLayout_buyer_name.setVisibility(View.VISIBLE);
			holder.relativeLayout_buyer_phone.setVisibility(View.VISIBLE);
			holder.relativeLayout_button.setVisibility(View.VISIBLE);

			holder.textView_abnormal.setVisibility(View.GONE);

			holder.button_gai_confirm.setVisibility(View.GONE);

			// Platform code selects the large background, the icon and the display name; the
			// status 5 and default branches use the smaller background variants.
			if (list.get(position).getPlatform_name().equals("ELE")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_elem_big);
				holder.textView_platform_name.setText("饿了么");
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_elem_icon);
			} else if (list.get(position).getPlatform_name().equals("BD")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_baidu_big);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_baidu_icon);
				holder.textView_platform_name.setText("百度外卖");
			} else if (list.get(position).getPlatform_name().equals("MT")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_meituan_big);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_meituan_icon);
				holder.textView_platform_name.setText("美团外卖");
			} else if (list.get(position).getPlatform_name().equals("TB")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_koubei_big);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_koubei_icon);
				holder.textView_platform_name.setText("口碑外卖");
			} else if (list.get(position).getPlatform_name().equals("KSB")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_qita_big);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_qita_icon);
				holder.textView_platform_name.setText("其他");
			}

			// Countdown from the order's create time: StrTodate's result is treated as epoch
			// milliseconds and compared with System.currentTimeMillis against a 15-minute window.
			if (list.get(position).getCourier_confirm_status() == 1) {
				// 设置时计
				long creat_time = StrTodate
						.convertStringToDate(list.get(position)
								.getCreate_time());
				long currentTime = System.currentTimeMillis();
				// Past the window the timer is pinned at zero rather than going negative.
				if ((currentTime - creat_time) >= 15 * 60 * 1000) {
					holder.textView_count_down.setText("00分00秒");
				} else {
					// Remaining milliseconds split into whole minutes and seconds, e.g. created
					// 200000 ms ago gives v = 900000 - 200000 = 700000, minutes 11 and seconds 40,
					// shown as "11分40秒".
					long v = 15 * 60 * 1000 - (currentTime - creat_time);
					long mimute = v / 1000 / 60;
					long second = (v / 1000) % 60;
					// The four branches zero-pad minutes and seconds to two digits, e.g. v = 5000
					// gives "00分05秒".
					if (mimute < 10) {
						if (second < 10) {
							holder.textView_count_down.setText("0" + mimute
									+ "分" + "0" + second + "秒");
						} else {
							holder.textView_count_down.setText("0" + mimute
									+ "分" + second + "秒");
						}
					} else {
						if (second < 10) {
							holder.textView_count_down.setText(mimute + "分"
									+ "0" + second + "秒");
						} else {
							holder.textView_count_down.setText(mimute + "分"
									+ second + "秒");
						}
					}
				}
			}

			// Disabled at tap to block repeat requests; jieDan re-enables it when the request
			// fails or the reply cannot be read.
			holder.textView_confirm.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					v.setClickable(false);
					jieDan(v,
							URLutils.sender_order_jiedan,
							c_id, list.get(position).getId());
				}
			});

			// With the order accepted, shows the timer, hides the accept button and fills the same
			// 15-minute countdown text.
			if (list.get(position).getCourier_confirm_status() == 1) {
				holder.textView_money_km.setVisibility(View.GONE);
				holder.imageView_timekeeper.setVisibility(View.VISIBLE);
				holder.textView_count_down.setVisibility(View.VISIBLE);
				holder.textView_confirm.setVisibility(View.GONE);
				// 设置时计
				long creat_time = StrTodate
						.convertStringToDate(list.get(position)
								.getCreate_time());
				long currentTime = System.currentTimeMillis();
				if ((currentTime - creat_time) >= 15 * 60 * 1000) {
					holder.textView_count_down.setText("00分00秒");
				} else {
					long v = 15 * 60 * 1000 - (currentTime - creat_time);
					long mimute = v / 1000 / 60;
					long second = (v / 1000) % 60;
					if (mimute < 10) {
						if (second < 10) {
							holder.textView_count_down.setText("0" + mimute
									+ "分" + "0" + second + "秒");
						} else {
							holder.textView_count_down.setText("0" + mimute
									+ "分" + second + "秒");
						}
					} else {
						if (second < 10) {
							holder.textView_count_down.setText(mimute + "分"
									+ "0" + second + "秒");
						} else {
							holder.textView_count_down.setText(mimute + "分"
									+ second + "秒");
						}
					}
				}
			}

			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			holder.relativeLayout_sp_phone
					.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri
									.parse("tel:"
											+ list.get(position).getSp_phone()));
							context.startActivity(intent);
						}
					});

			holder.relativeLayout_buyer_phone
					.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri
									.parse("tel:"
											+ list.get(position)
													.getBuyer_phone()));
							context.startActivity(intent);
						}
					});
		} else if (status.equals("3")) {
             
			// 食品名称点击
			holder.textView_food.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(
							context);
					View customView = LayoutInflater.from(context).inflate(
							R.layout.dialog_food_name, null);
					ListView listView_food = (ListView) customView
							.findViewById(R.id.listView_food);
					adapter = new FoodNameAdapter(list2, context);
					listView_food.setAdapter(adapter);
					customBuilder.setContentView(customView);
					dialog = customBuilder.create();
					dialog.show();
					dialog.setCanceledOnTouchOutside(true);
				}
			});

			// In status 3 the row shows price and distance plus the abnormal-report and confirm
			// buttons, and hides the countdown.
			holder.textView_phone.setText(list.get(position).getSp_phone());
			holder.imageView_abnormal_type.setVisibility(View.GONE);
			holder.fenge1.setVisibility(View.VISIBLE);
			holder.relativeLayout_buyer_address.setVisibility(View.VISIBLE);
			holder.relativeLayout_buyer_name.setVisibility(View.VISIBLE);
			holder.relativeLayout_buyer_phone.setVisibility(View.VISIBLE);
			holder.relativeLayout_button.setVisibility(View.VISIBLE);
			holder.textView_money_km.setVisibility(View.VISIBLE);
			holder.imageView_timekeeper.setVisibility(View.GONE);
			holder.textView_count_down.setVisibility(View.GONE);
			holder.textView_abnormal.setVisibility(View.VISIBLE);
			holder.textView_confirm.setVisibility(View.VISIBLE);
			holder.button_gai_confirm.setVisibility(View.GONE);
			holder.textView_confirm.setText("确 认");

			if (list.get(position).getPlatform_name().equals("ELE")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_elem_big);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_elem_icon);
				holder.textView_platform_name.setText("饿了么");
			} else if (list.get(position).getPlatform_name().equals("BD")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_baidu_big);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_baidu_icon);
				holder.textView_platform_name.setText("百度外卖");
			} else if (list.get(position).getPlatform_name().equals("MT")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_meituan_big);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_meituan_icon);
				holder.textView_platform_name.setText("美团外卖");
			} else if (list.get(position).getPlatform_name().equals("TB")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_koubei_big);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_koubei_icon);
				holder.textView_platform_name.setText("口碑外卖");
			} else if (list.get(position).getPlatform_name().equals("KSB")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_qita_big);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_qita_icon);
				holder.textView_platform_name.setText("其他");
			}

			// 显示金额和公里数
			holder.textView_money_km.setText(list.get(position).getPrice()
					+ "元  " + list.get(position).getDistance() + "km");

			// Opens the abnormal-report dialog; its option views are stored in adapter fields so
			// MyClick can make the choice exclusive.
			holder.textView_abnormal.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(
							context);
					// Cleared so a reason picked in an earlier dialog is not sent with this one;
					// if the user confirms without picking, null is posted.
					remarks = null;
					View customView = LayoutInflater.from(context).inflate(
							R.layout.abnomal_order_dialog, null);
					// 改天送达
					relativeLayout_gai = (RelativeLayout) customView
							.findViewById(R.id.relativeLayout_gai);
					checkBox_gai = (CheckBox) customView
							.findViewById(R.id.checkBox_gai);
					// 订单取消
					relativeLayout_cancel = (RelativeLayout) customView
							.findViewById(R.id.relativeLayout_cancel);
					checkBox_cancel = (CheckBox) customView
							.findViewById(R.id.checkBox_cancel);
					// 菜不全
					relativeLayout_food = (RelativeLayout) customView
							.findViewById(R.id.relativeLayout_food);
					checkBox_food = (CheckBox) customView
							.findViewById(R.id.checkBox_food);
					// 拒收
					relativeLayout_rejection = (RelativeLayout) customView
							.findViewById(R.id.relativeLayout_rejection);
					checkBox_rejection = (CheckBox) customView
							.findViewById(R.id.checkBox_rejection);
					// 破损
					relativeLayout_damage = (RelativeLayout) customView
							.findViewById(R.id.relativeLayout_damage);
					checkBox_damage = (CheckBox) customView
							.findViewById(R.id.checkBox_damage);
					// 无法联系
					relativeLayout_touch = (RelativeLayout) customView
							.findViewById(R.id.relativeLayout_touch);
					checkBox_touch = (CheckBox) customView
							.findViewById(R.id.checkBox_touch);

					// 改天送达
					relativeLayout_gai.setOnClickListener(new MyClick());
					// 订单取消
					relativeLayout_cancel.setOnClickListener(new MyClick());
					// 破损
					relativeLayout_damage.setOnClickListener(new MyClick());
					// 菜不全
					relativeLayout_food.setOnClickListener(new MyClick());
					// 拒收
					relativeLayout_rejection.setOnClickListener(new MyClick());
					// 无法联系
					relativeLayout_touch.setOnClickListener(new MyClick());

					// Both the option row and its check box go to MyClick, so tapping either
					// selects the same reason.
					checkBox_gai.setOnClickListener(new MyClick());
					checkBox_cancel.setOnClickListener(new MyClick());
					checkBox_food.setOnClickListener(new MyClick());
					checkBox_damage.setOnClickListener(new MyClick());
					checkBox_rejection.setOnClickListener(new MyClick());
					checkBox_touch.setOnClickListener(new MyClick());

					customBuilder.setContentView(customView);
					// The positive button posts the chosen reason with empty coordinates to the
					// cancel URL and then dismisses the dialog.
					customBuilder.setPositiveButton("确 定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// v here is the abnormal button captured from the outer
									// listener, disabled until statusChange gets a reply.
									v.setClickable(false);
									statusChange(
											v,
											URLutils.sender_order_quxiao,
											c_id, list.get(position).getId(),
											remarks, "", "");
									dialog.dismiss();
								}
							});
					dialog = customBuilder.create();
					dialog.show();
					dialog.setCanceledOnTouchOutside(true);
				}
			});

			// Confirm sends the order id with the current location and an empty remark to the
			// complete URL.
			holder.textView_confirm.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					v.setClickable(false);
					// Whatever values LocationService last stored are used; string concatenation
					// turns them into the posted x and y.
					c_x = LocationService.thisX + "";
					c_y = LocationService.thisY + "";
					Log.i(TAG, "签收时的经纬度:" + c_x + ";" + c_y);

					statusChange(
							v,
							URLutils.sender_order_complete,
							c_id, list.get(position).getId(), "", c_x,
							c_y);
				}
			});

			holder.relativeLayout_sp_phone
					.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri
									.parse("tel:"
											+ list.get(position).getSp_phone()));
							context.startActivity(intent);
						}
					});

			holder.relativeLayout_buyer_phone
					.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri
									.parse("tel:"
											+ list.get(position)
													.getBuyer_phone()));
							context.startActivity(intent);
						}
					});

		} else if (status.equals("5")) {

			// Status 5 shows a compact card: the merchant-phone slot shows the buyer address with
			// an address icon, the food slot shows price and distance, and the buyer rows, buttons
			// and timer are hidden.
			holder.textView_phone.setText(list.get(position).getBuyer_address());
			holder.imageView_phone.setImageResource(R.drawable.buyer_address);
			holder.textView_food.setText(list.get(position).getPrice() + "元  "
					+ list.get(position).getDistance() + "km");
			holder.imageView_abnormal_type.setVisibility(View.GONE);
			holder.fenge1.setVisibility(View.GONE);
			holder.relativeLayout_buyer_address.setVisibility(View.GONE);
			holder.relativeLayout_buyer_name.setVisibility(View.GONE);
			holder.relativeLayout_buyer_phone.setVisibility(View.GONE);
			holder.relativeLayout_button.setVisibility(View.GONE);
			holder.textView_money_km.setVisibility(View.GONE);
			holder.imageView_timekeeper.setVisibility(View.GONE);
			holder.textView_count_down.setVisibility(View.GONE);
			holder.textView_abnormal.setVisibility(View.GONE);
			holder.textView_confirm.setVisibility(View.GONE);
			holder.button_gai_confirm.setVisibility(View.GONE);

			// 购买平台
			if (list.get(position).getPlatform_name().equals("ELE")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_elem);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_elem_icon);
				holder.textView_platform_name.setText("饿了么");
			} else if (list.get(position).getPlatform_name().equals("BD")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_baidu);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_baidu_icon);
				holder.textView_platform_name.setText("百度外卖");
			} else if (list.get(position).getPlatform_name().equals("MT")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_meituan);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_meituan_icon);
				holder.textView_platform_name.setText("美团外卖");
			} else if (list.get(position).getPlatform_name().equals("TB")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_koubei);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_koubei_icon);
				holder.textView_platform_name.setText("口碑外卖");
			} else if (list.get(position).getPlatform_name().equals("KSB")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_qita);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_qita_icon);
				holder.textView_platform_name.setText("其他");
			}

		}

		else {
			// Other statuses shorten the address, e.g. a 12-character address shows its first 9
			// characters plus "...", one of exactly 10 likewise, and one of 9 is shown whole; the
			// popup on tap shows it in full.
			String buyer_address = list.get(position).getBuyer_address();
			if (buyer_address.length() >= 10) {
				holder.textView_phone.setText(buyer_address.substring(0, 9)+"...");
			} else {
				holder.textView_phone.setText(buyer_address);
			}
			holder.imageView_phone.setImageResource(R.drawable.buyer_address);
			holder.textView_food.setText(list.get(position).getPrice() + "元  "
					+ list.get(position).getDistance() + "km");
			holder.fenge1.setVisibility(View.GONE);
			holder.relativeLayout_buyer_address.setVisibility(View.GONE);
			holder.relativeLayout_buyer_name.setVisibility(View.GONE);
			holder.relativeLayout_buyer_phone.setVisibility(View.GONE);
			holder.relativeLayout_button.setVisibility(View.GONE);
			holder.textView_money_km.setVisibility(View.GONE);
			holder.imageView_timekeeper.setVisibility(View.GONE);
			holder.textView_count_down.setVisibility(View.GONE);
			holder.textView_abnormal.setVisibility(View.GONE);
			holder.textView_confirm.setVisibility(View.GONE);

			// 购买平台
			if (list.get(position).getPlatform_name().equals("ELE")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_elem);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_elem_icon);
				holder.textView_platform_name.setText("饿了么");
			} else if (list.get(position).getPlatform_name().equals("BD")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_baidu);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_baidu_icon);
				holder.textView_platform_name.setText("百度外卖");
			} else if (list.get(position).getPlatform_name().equals("MT")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_meituan);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_meituan_icon);
				holder.textView_platform_name.setText("美团外卖");
			} else if (list.get(position).getPlatform_name().equals("TB")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_koubei);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_koubei_icon);
				holder.textView_platform_name.setText("口碑外卖");
			} else if (list.get(position).getPlatform_name().equals("KSB")) {
				holder.linearLayout_order_info
						.setBackgroundResource(R.drawable.item_order_list_qita);
				holder.imageView_platform_icon
						.setImageResource(R.drawable.item_order_list_qita_icon);
				holder.textView_platform_name.setText("其他");
			}

			// 异常订单标签
			if (list.get(position).getRemarks().equals("订单取消")) {
				holder.imageView_abnormal_type
						.setImageResource(R.drawable.abnormal_cancel);
				holder.button_gai_confirm.setVisibility(View.GONE);
			} else if (list.get(position).getRemarks().equals("菜品不全")) {
				holder.imageView_abnormal_type
						.setImageResource(R.drawable.abnormal_food);
				holder.button_gai_confirm.setVisibility(View.GONE);
			} else if (list.get(position).getRemarks().equals("损坏")) {
				holder.imageView_abnormal_type
						.setImageResource(R.drawable.abnormal_damage);
				holder.button_gai_confirm.setVisibility(View.GONE);
			} else if (list.get(position).getRemarks().equals("拒收")) {
				holder.imageView_abnormal_type
						.setImageResource(R.drawable.abnormal_rejection);
				holder.button_gai_confirm.setVisibility(View.GONE);
			} else if (list.get(position).getRemarks().equals("无法联系")) {
				holder.imageView_abnormal_type
						.setImageResource(R.drawable.abnormal_touch);
				holder.button_gai_confirm.setVisibility(View.GONE);
			} else if (list.get(position).getRemarks().equals("改天送达")) {
				holder.imageView_abnormal_type
						.setImageResource(R.drawable.abnormal_gai);
				holder.button_gai_confirm.setVisibility(View.VISIBLE);
				// 改天送达确定按钮
				holder.button_gai_confirm.setOnClickListener(new OnClickListener() {

					// Completes a rescheduled order with the current location, passing the
					// adapter-wide remarks field as it stands at tap time.
					public void onClick(View v) {

						c_x = LocationService.thisX + "";
						c_y = LocationService.thisY + "";
						Log.i(TAG, "签收时的经纬度:" + c_x + ";" + c_y);

						statusChange(
								v,
								URLutils.sender_order_complete,
								c_id, list.get(position).getId(), remarks,
								c_x, c_y);
					}
				});
			}

			// 点击地址，出现popup
			holder.textView_phone.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Shows the full buyer address, since the row text may be cut after 9
					// characters.
					createPopup(v, list.get(position).getBuyer_address());
				}
			});

		}

		return convertView;
	}
	
	/**
	 * 确认收货/取消按钮操作
	 * 
	 * @param url
	 *            接口网址
	 * @param c_id
	 *            骑手id
	 * @param x
	 *            经度
	 * @param y
	 *            纬度
	 * @param id
	 *            订单号
	 * @param remarks
	 *            异常订单备注
	 */
	public void statusChange(final View view, String url, String c_id,
			String id, String remarks, String x, String y) {

		// Without a connection only a toast is shown and no request is made.
		if (NetworkHelper.isNetworkConnected(context)) {

			// Form fields posted: courier id, coordinates, order id and remark; callers pass empty
			// strings for the fields an action does not use.
			RequestParams params = new RequestParams();

			params.addBodyParameter("c_id", c_id);
			params.addBodyParameter("x", x);
			params.addBodyParameter("y", y);
			params.addBodyParameter("id", id);
			params.addBodyParameter("remarks", remarks);

			HttpUtils httpUtils = new HttpUtils();
			// Sent asynchronously; the method returns at once and the result arrives in one of the
			// callbacks below.
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						// The reply is expected as a JSON object with a boolean "success" and, on
						// refusal, an "errors" string.
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i(TAG, "结果:" + responseInfo.result);
							
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);

								boolean isSuccess = jsonObject
										.getBoolean("success");

								// Success goes through the handler, which broadcasts the refresh
								// action and shows the toast; the tapped view stays disabled until
								// that reload.
								if (isSuccess) {

									Message message = new Message();
									message.what = COMPLETE_SUCCESS;
									handler.sendMessage(message);
								} else {
									// On refusal the button is re-enabled so the user can retry,
									// and the error text is stored before the message is posted.
									view.setClickable(true);
									fail_message = jsonObject
											.getString("errors");
									Message message = new Message();
									message.what = COMPLETE_FAIL;
									handler.sendMessage(message);

								}
							} catch (JSONException e) {
								// A reply that is not the expected JSON re-enables the button and
								// shows a server-data toast.
								e.printStackTrace();
								view.setClickable(true);
								Toast.makeText(context, "服务器数据异常!", Toast.LENGTH_SHORT).show();
							}
						}

						// Transport failures re-enable the button and show the library's message
						// text.
						public void onFailure(HttpException error, String msg) {
							view.setClickable(true);
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			Toast.makeText(context, "无网络连接!!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 接单
	 * 
	 * @param Api
	 *            接口网址
	 * @param c_id
	 *            骑手id
	 * @param id
	 *            订单号
	 * */
	public void jieDan(final View v, String Api, String c_id, final String id) {
		// Same connection check and request pattern as statusChange, but posting courier id, the
		// adapter's status and the order id.
		if (NetworkHelper.isNetworkConnected(context)) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("c_id", c_id);
			params.addBodyParameter("status", status);
			params.addBodyParameter("id", id);

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, Api, params,
					new RequestCallBack<String>() {

						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i(TAG, "接单结果:" + responseInfo.result);

							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);

								boolean isSuccess = jsonObject
										.getBoolean("success");

								if (isSuccess) {
									// Marks every bean with this id as accepted, so the next
									// getView shows the countdown instead of the accept button;
									// the list is not redrawn here, so the row changes on the next
									// notifyDataSetChanged, such as a start() tick.
									for (OrderListBean bean : list) {
										if (bean.getId().equals(id)) {
											bean.setCourier_confirm_status(1);
										}
									}
									Message message = new Message();
									message.what = JIEDAN_SUCCESS;
									handler.sendMessage(message);
								} else {
									// On refusal the accept button is clickable again and the
									// server's reason is kept for the JIEDAN_FAIL toast.
									v.setClickable(true);
									fail_msg = jsonObject.getString("errors");
									Message message = new Message();
									message.what = JIEDAN_FAIL;
									handler.sendMessage(message);

								}
							} catch (JSONException e) {
								e.printStackTrace();
								v.setClickable(true);
								Toast.makeText(context, "服务器数据异常!", Toast.LENGTH_SHORT).show();
							}
						}

						// On transport failure a fixed message is shown instead of the library's
						// text.
						public void onFailure(HttpException error, String msg) {
							v.setClickable(true);
							Toast.makeText(context, "无法连接服务器!", Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			Toast.makeText(context, "无网络连接!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Makes the six abnormal options behave like a radio group: each branch checks one box, clears
	 * the other five and stores the matching reason in remarks.
	 */
	class MyClick implements OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			// 改天送达
			case R.id.relativeLayout_gai:
			case R.id.checkBox_gai:
				// Because tapping a check box toggles it before onClick, re-setting it to true
				// here keeps the chosen option checked on a second tap.
				checkBox_gai.setChecked(true);
				checkBox_cancel.setChecked(false);
				checkBox_damage.setChecked(false);
				checkBox_food.setChecked(false);
				checkBox_rejection.setChecked(false);
				checkBox_touch.setChecked(false);
				remarks = "改天送达";
				break;
			// 订单取消
			case R.id.relativeLayout_cancel:
			case R.id.checkBox_cancel:
				checkBox_gai.setChecked(false);
				checkBox_cancel.setChecked(true);
				checkBox_damage.setChecked(false);
				checkBox_food.setChecked(false);
				checkBox_rejection.setChecked(false);
				checkBox_touch.setChecked(false);
				remarks = "订单取消";
				break;
			// 菜不全
			case R.id.relativeLayout_food:
			case R.id.checkBox_food:
				checkBox_gai.setChecked(false);
				checkBox_cancel.setChecked(false);
				checkBox_damage.setChecked(false);
				checkBox_food.setChecked(true);
				checkBox_rejection.setChecked(false);
				checkBox_touch.setChecked(false);
				remarks = "菜品不全";
				break;
			// 拒收
			case R.id.relativeLayout_rejection:
			case R.id.checkBox_rejection:
				checkBox_gai.setChecked(false);
				checkBox_cancel.setChecked(false);
				checkBox_damage.setChecked(false);
				checkBox_food.setChecked(false);
				checkBox_rejection.setChecked(true);
				checkBox_touch.setChecked(false);
				remarks = "拒收";
				break;
			// 破损
			case R.id.relativeLayout_damage:
			case R.id.checkBox_damage:
				checkBox_gai.setChecked(false);
				checkBox_cancel.setChecked(false);
				checkBox_damage.setChecked(true);
				checkBox_food.setChecked(false);
				checkBox_rejection.setChecked(false);
				checkBox_touch.setChecked(false);
				remarks = "损坏";
				break;
			// 无法联系
			case R.id.relativeLayout_touch:
			case R.id.checkBox_touch:
				checkBox_gai.setChecked(false);
				checkBox_cancel.setChecked(false);
				checkBox_damage.setChecked(false);
				checkBox_food.setChecked(false);
				checkBox_rejection.setChecked(false);
				checkBox_touch.setChecked(true);
				remarks = "无法联系";
				break;

			// Ids other than the twelve option views change nothing.
			default:
				break;
			}

		}
	}
	
	/**
	 * 创建popup窗口
	 * */
	public void createPopup(View view,String addString) {
		// Builds a popup showing the full address text next to the tapped view.
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.popupwindow_all_address, null);
		
		TextView textView_addr = (TextView) contentView.findViewById(R.id.textView_addr);
		LinearLayout linearLayout_all = (LinearLayout) contentView.findViewById(R.id.linearLayout_all);
		// Alpha 0 makes the layout's own background fully transparent, leaving only the text
		// visible.
		linearLayout_all.getBackground().setAlpha(0);
		
		textView_addr.setText(addString);
		// Width is a fixed 638 pixels; height wraps the content, and the true flag makes the popup
		// focusable.
		mPopupMenu = new PopupWindow(contentView, 638, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		mPopupMenu.setFocusable(true);
		mPopupMenu.setOutsideTouchable(true);
		// A non-null background is what lets outside touches and back dismiss a PopupWindow on
		// older platform versions; a fully transparent colour keeps it invisible.
		ColorDrawable colorDrawable = new ColorDrawable(Color.argb(0, 0, 0, 0));
		mPopupMenu.setBackgroundDrawable(colorDrawable);
		// 打开popup的目标view
		mPopupMenu.showAsDropDown(view);
		mPopupMenu.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 20, 0);
		
	}

	/**
	 * Caches the row's child views; one instance is stored in each inflated row's tag.
	 */
	public class ViewHolder {
		private LinearLayout linearLayout_order_info;
		private TextView textView_platform_name;
		private TextView textView_platform_no;
		private ImageView imageView_platform_icon;
		private TextView textView_food;
		private TextView textView_name;
		private TextView textView_phone;
		private TextView textView_address;

		private ImageView imageView_abnormal_type;

		private TextView fenge1;

		private TextView textView_buyer_name;
		private RelativeLayout relativeLayout_buyer_name;

		private TextView textView_buyer_address;
		private RelativeLayout relativeLayout_buyer_address;

		private TextView textView_buyer_phone;
		private RelativeLayout relativeLayout_buyer_phone;

		// 金额和距离
		private TextView textView_money_km;

		// 时计
		private TextView textView_count_down;
		private ImageView imageView_timekeeper;

		private RelativeLayout relativeLayout_button;
		private TextView textView_confirm;

		// 异常订单按钮
		private TextView textView_abnormal;

		// 商家电话
		private ImageView imageView_phone;
		private RelativeLayout relativeLayout_sp_phone;

		// 接单时间
		private TextView textView_create_time;
		
		private Button button_gai_confirm;
	}
	
	/**
	 * Sets the flag and runs the loop at once, so the first redraw happens immediately and then
	 * every second.
	 */
	public void start() {
        isPlay = true;
        runnable.run();
    }

    /**
     * Only clears the flag; the already scheduled run still fires once, sees isPlay false and does
     * not reschedule.
     */
    public void stop() {
        isPlay = false;
    }

}
