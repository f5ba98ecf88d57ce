// A working replacement of the Testin crash agent's ReportCache: unsent reports kept in SharedPreferences,
// oldest first; each waits until a report is sent with it.
package com.testin.agent.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.data.ReportPayload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportCache {
	public static final String PREFS = "testin_agent";
	private static final String KEY = "kept_reports";
	private static final Object LOCK = new Object();
	private final SharedPreferences prefs;

	public ReportCache(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void keep(ReportPayload payload) {
		synchronized (LOCK) {
			JSONArray kept = load();
			kept.put(payload.toJson());
			prefs.edit().putString(KEY, kept.toString()).commit();
		}
	}

	public ReportPayload getCachedPayload() {
		JSONObject first;
		synchronized (LOCK) {
			first = load().optJSONObject(0);
		}
		if (first == null) {
			return null;
		}
		ReportPayload p = new ReportPayload();
		p.setType(first.optString("type"));
		p.setData(first.optJSONObject("data"));
		return p;
	}

	/** Drops the kept report that getCachedPayload handed out. */
	public void markSubmitted(int id) {
		synchronized (LOCK) {
			JSONArray kept = load();
			kept.remove(0);
			prefs.edit().putString(KEY, kept.toString()).commit();
		}
	}

	/** The kept report stays for the next report. */
	public void markFailed(int id) {
	}

	private JSONArray load() {
		try {
			return new JSONArray(prefs.getString(KEY, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
}
