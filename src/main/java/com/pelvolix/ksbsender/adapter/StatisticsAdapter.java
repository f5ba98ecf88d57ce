/*
 * Feeds StatisticsBean rows to a ListView, one statistics_data_item view per entry. getView reuses
 * recycled views through a ViewHolder in the view tag, then writes the date and four figures. The
 * success count, distance, money and abnormal count each show 0 when the value is the text null.
 * The date is shown unchanged.
 */
package com.pelvolix.ksbsender.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.bean.StatisticsBean;

import java.util.List;

/**
 * 送货员数据统计适配器
 */
public class StatisticsAdapter extends BaseAdapter {
	private static final String TAG = "---------->TAG";
	private List<StatisticsBean> list = null;
	private Context context = null;

	public StatisticsAdapter(List<StatisticsBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Caches the five TextViews of a row, so lookups happen once per inflated view.
	 */
	class ViewHolder {
		private TextView textView_date;
		private TextView textView_success_num;
		private TextView textView_km;
		private TextView textView_money;
		private TextView textView_abnomal;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.statistics_data_item, null);
			holder = new ViewHolder();
			holder.textView_date = (TextView) convertView
					.findViewById(R.id.textView_date);
			holder.textView_success_num = (TextView) convertView
					.findViewById(R.id.textView_success_num);
			holder.textView_km = (TextView) convertView
					.findViewById(R.id.textView_km);
			holder.textView_money = (TextView) convertView
					.findViewById(R.id.textView_money);
			holder.textView_abnomal = (TextView) convertView
					.findViewById(R.id.textView_abnomal);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every TextView is assigned on each call, which overwrites whatever a recycled row showed
		// before.
		holder.textView_date.setText(list.get(position).getDate());
		// Compares with the four-letter text, not a null reference. For example, a km of "null"
		// shows 0 and "3.5" shows 3.5.
		if (list.get(position).getSuccess_num().equals("null")) {
			holder.textView_success_num.setText("0");
		} else {
			holder.textView_success_num.setText(list.get(position)
					.getSuccess_num());
		}
		if (list.get(position).getKm().equals("null")) {
			holder.textView_km.setText("0");
		}else {
			holder.textView_km.setText(list.get(position).getKm());
		}
		if (list.get(position).getMoney().equals("null")) {
			holder.textView_money.setText("0");
		}else {
			 holder.textView_money.setText(list.get(position).getMoney());
		}
		if (list.get(position).getAbnomal().equals("null")) {
			holder.textView_abnomal.setText("0");
		}else {
			 holder.textView_abnomal.setText(list.get(position).getAbnomal());
		}
		
		return convertView;
	}
}
