// A plain stand-in for the navigation engine's resource loader: the resources are the app's own
// (aapt's --extra-packages com.baidu.navisdk), reached through the context of the last inflate.
package com.baidu.navisdk.util.jar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class JarUtils {
	private static Context sContext;

	public static View inflate(Activity activity, int layoutId, ViewGroup root) {
		sContext = activity.getApplicationContext();
		return LayoutInflater.from(activity).inflate(layoutId, root);
	}

	public static Resources getResources() {
		return sContext.getResources();
	}
}
