/*
 * Holds pushed orders in one process-wide first-in, first-out queue: set appends to the end, and
 * get removes and returns the oldest entry, or null when the queue is empty.
 */
package com.pelvolix.ksbsender.utils;

import com.pelvolix.ksbsender.bean.OrderPushBean;

import java.util.ArrayList;
import java.util.List;

public class JpushUtils {

    private JpushUtils()
    {

    }

    private List<OrderPushBean> list = new ArrayList<OrderPushBean>();

    /**
     * The holder class creates INSTANCE on the first getInstance call, under the JVM's
     * class-initialization locking.
     */
    private static class LazyHolder{
        private static final JpushUtils INSTANCE = new JpushUtils();
    }

    public static final JpushUtils getInstance()
    {
        return LazyHolder.INSTANCE;
    }

    public void set(OrderPushBean bean)
    {
        list.add(bean);
    }


    public OrderPushBean get()
    {
        OrderPushBean bean = null;
        if(list != null && list.size() != 0 ) {
            bean = list.get(0);
            list.remove(0);
        }
        return bean;
    }
}
