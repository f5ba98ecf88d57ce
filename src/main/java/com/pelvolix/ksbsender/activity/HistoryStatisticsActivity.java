package com.pelvolix.ksbsender.activity;

import android.os.Bundle;
import android.view.View;

import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.utils.URLutils;

/**
 * 历史数据统计: StatisticsActivity's list, one row per day, loaded from the history statistics.
 */
public class HistoryStatisticsActivity extends StatisticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.textView_history).setVisibility(View.GONE);
	}

	@Override
	public void loadData(String url, String c_id) {
		super.loadData(URLutils.sender_history_statistics_data, c_id);
	}
}
