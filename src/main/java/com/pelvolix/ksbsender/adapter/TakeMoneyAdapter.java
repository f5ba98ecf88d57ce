/*
 * Shows one row per withdrawal record, with time, amount and status taken from the TakeMoneyBean
 * list passed in and kept as given. Rows are recycled through ViewHolder tags, the same way as in
 * the dish list.
 */
package com.pelvolix.ksbsender.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.bean.TakeMoneyBean;

import java.util.List;

/**
 * 提现记录适配器
 */
public class TakeMoneyAdapter extends BaseAdapter {
	private List<TakeMoneyBean> list = null;
	private Context context = null;

	public TakeMoneyAdapter(List<TakeMoneyBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Looked up once per inflated row and then reused through the view's tag.
	 */
	class ViewHolder {
		private TextView textView_take_time;
		private TextView textView_take_amount;
		private TextView textView_take_status;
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
		// Ids equal positions, not anything in the record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_take_money, null);
			holder = new ViewHolder();
			holder.textView_take_time = (TextView) convertView
					.findViewById(R.id.textView_take_time);
			holder.textView_take_amount = (TextView) convertView
					.findViewById(R.id.textView_take_amount);
			holder.textView_take_status = (TextView) convertView
					.findViewById(R.id.textView_take_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView_take_time.setText(list.get(position).getCreat_time());
		// Amount is a string, so it is printed as received plus 元; for example, 50.00 becomes
		// 50.00元 and a null amount shows null元.
		holder.textView_take_amount.setText(list.get(position).getAmount() + "元");
		holder.textView_take_status.setText(list.get(position).getStatus());
		return convertView;
	}
}
