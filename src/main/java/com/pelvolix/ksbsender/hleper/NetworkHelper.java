/*
 * Delegates to CheckNetWorkUtils, so it is true only when an active network is connected.
 */
package com.pelvolix.ksbsender.hleper;

import android.content.Context;

import com.pelvolix.ksbsender.utils.CheckNetWorkUtils;

/**
 * 当前网络是否连接
 */
public class NetworkHelper {

	public static boolean isNetworkConnected(Context context) {
		return CheckNetWorkUtils.isNetworkAvailable(context);
	}
}
