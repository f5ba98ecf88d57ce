/*
 * Parses one order push JSON string into an OrderPushBean and appends it to the JpushUtils queue.
 */
package com.pelvolix.ksbsender.utils;

import com.pelvolix.ksbsender.bean.OrderPushBean;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogToListBean {

    public static void parseJsonToAddressList(String jsString)
    {
        OrderPushBean pushBean = new OrderPushBean();

        try {
            JSONObject jsonObject = new JSONObject(jsString);
            pushBean.setId(jsonObject.optString("id"));
            pushBean.setSp_name(jsonObject.optString("sp_name"));
            // getLong throws when push_time is missing or not numeric, and the bean is then not
            // queued; the other fields fall back to empty strings through optString.
            pushBean.setCreat_time(jsonObject.getLong("push_time"));
            pushBean.setSp_address(jsonObject.optString("sp_address"));
            pushBean.setSp_phone(jsonObject.optString("sp_phone"));
            pushBean.setTakeout_platform(jsonObject.optString("takeout_platform"));
            // Adds a suffix, so an order_no of "12" is stored as "12号".
            pushBean.setOrder_no(jsonObject.optString("order_no")+"号");

            JpushUtils.getInstance().set(pushBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
