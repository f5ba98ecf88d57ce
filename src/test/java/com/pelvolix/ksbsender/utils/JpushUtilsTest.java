/*
 * Each parseJsonToAddressList call queues an OrderPushBean in the JpushUtils singleton, and get()
 * returns them oldest first, then null once empty; push_time becomes creat_time, order_no gains 号,
 * and the platform fields may be missing.
 */
package com.pelvolix.ksbsender.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvolix.ksbsender.bean.OrderPushBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JpushUtilsTest {

	@Test
	public void pushesComeOutFirstInFirstOut() {
		DialogToListBean.parseJsonToAddressList("{\"id\":\"101\",\"sp_name\":\"川味小馆\",\"push_time\":1000,"
				+ "\"takeout_platform\":\"ELE\",\"order_no\":\"17\"}");
		DialogToListBean.parseJsonToAddressList("{\"id\":\"111\",\"sp_name\":\"甜品站\",\"push_time\":2000}");
		OrderPushBean first = JpushUtils.getInstance().get();
		assertEquals("101", first.getId());
		assertEquals("川味小馆", first.getSp_name());
		assertEquals(1000L, first.getCreat_time());
		assertEquals("17号", first.getOrder_no());
		assertEquals("111", JpushUtils.getInstance().get().getId());
		assertNull(JpushUtils.getInstance().get());
	}
}
