package com.pelvolix.ksbsender.zz;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.TestSupport;
import com.pelvolix.ksbsender.activity.*;
import com.pelvolix.ksbsender.adapter.MyListViewAdapter;
import com.pelvolix.ksbsender.bean.OrderListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ResScratchTest {
	@Test
	public void everything() throws Exception {
		courierapi.CourierApiServer server = TestSupport.startServer();
		TestSupport.loggedIn(RuntimeEnvironment.getApplication());
		Class<?>[] all = {LoginActivity.class, MainActivity.class, ActivateActivity.class, CheckInfoActivity.class,
				SetPassActivity.class, ExamActivity.class, RegistrationProtocolActivity.class, ForgetPassActivity1.class,
				EditPassActivity.class, PersonaDataActivity.class, AboutUsActivity.class, StatisticsActivity.class,
				HistoryStatisticsActivity.class, ComparisonActivity.class, TakeMoneyActivity1.class,
				TakeMoneyActivity2.class, TakeMoneyRecord.class};
		for (Class<?> c : all) {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
			i.putExtra("phone", "13800000001");
			i.putExtra("flag_intent", 0);
			for (String k : new String[] {"c_name", "c_phone", "identity_card_id", "office_name", "site_name", "bank_name", "bank_card_no"})
				i.putExtra(k, "x");
			Activity a = (Activity) Robolectric.buildActivity((Class) c, i).setup().get();
			System.out.println("STARTED " + c.getSimpleName());
			TestSupport.waitFor(() -> true);
		}
		// Main screen: lists load from the stand-in, push dialog.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		i.putExtra("flag_intent", 0);
		MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		Thread.sleep(1500);
		TestSupport.waitFor(() -> true);
		m.orderPushJsonTo("{\"id\":\"101\",\"sp_name\":\"a\",\"push_time\":" + System.currentTimeMillis()
				+ ",\"sp_address\":\"b\",\"sp_phone\":\"1\",\"takeout_platform\":\"BD\",\"order_no\":\"5\"}", "7");
		m.showOrderDialog(7);
		// Every layout inflates.
		LayoutInflater inf = LayoutInflater.from(m);
		for (String n : "abnomal_order_dialog activity_activate activity_checkinfo activity_comparison activity_edit_pass activity_exam activity_login activity_main activity_personal_data activity_registration_protocol activity_set_pass activity_statistics_data activity_take_money1 activity_take_money2 activity_take_money_record dialog_exam_fail dialog_food_name dialog_is_work dialog_open_gps dialog_order_wait_accept dialog_web_exam_fail dialog_web_exam_success fragment_dummy item_comparison item_order_list2 popupwindow_all_address slidingmenu_left statistics_data_item".split(" ")) {
			inf.inflate(R.layout.class.getField(n).getInt(null), new FrameLayout(m), false);
		}
		// Adapter rows: every status, platform and remark.
		String[] plats = {"ELE", "BD", "MT", "TB", "KSB"};
		String[] remarks = {"订单取消", "菜品不全", "损坏", "拒收", "无法联系", "改天送达"};
		for (String st : new String[] {"1", "3", "5", "-1"}) {
			List<OrderListBean> l = new ArrayList<>();
			for (int k = 0; k < 6; k++) {
				OrderListBean b = new OrderListBean();
				b.setId("" + k); b.setPlatform_name(plats[k % 5]); b.setRemarks(remarks[k]);
				b.setFood_name("[{\"itemName\":\"x\",\"quantity\":1,\"totalPrice\":100}]");
				b.setBuyer_address("解放路88号解放路88号"); b.setBuyer_name("n"); b.setBuyer_phone("1");
				b.setCreate_time("2026-12-16 11:00:00"); b.setCourier_confirm_status(k % 2);
				b.setSp_name("s"); b.setSp_phone("2"); b.setSp_address("a"); b.setPrice("5"); b.setDistance("1");
				b.setPlatform_no("9");
				l.add(b);
			}
			MyListViewAdapter ad = new MyListViewAdapter(m, l, st);
			ListView lv = new ListView(m);
			for (int k = 0; k < 6; k++) {
				View row = ad.getView(k, null, lv);
				if (st.equals("3") && k == 0) row.findViewById(R.id.textView_abnormal).performClick();
				if (st.equals("1") && k == 0) row.findViewById(R.id.textView_food).performClick();
				if (st.equals("-1") && k == 0) row.findViewById(R.id.textView_phone).performClick();
			}
		}
		TestSupport.waitFor(() -> true);
		server.stop();
	}
}
