// A working replacement of the Testin crash agent's ReportPayload: a report as the crash server takes it.
package com.testin.agent.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportPayload {
	private String type;
	private JSONObject data;

	public void setType(String type) {
		this.type = type;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("data", data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}
