/*
 * Fills a list with one row per dish, showing name, count and total price from the
 * FoodContentsBean list given at construction. The list is stored as passed rather than copied, so
 * later changes to it appear on the next refresh.
 */
package com.pelvolix.ksbsender.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.bean.FoodContentsBean;

import java.util.List;

/**
 * 订单菜品列表适配器
 */
public class FoodNameAdapter extends BaseAdapter {
	private List<FoodContentsBean> list = null;
	private Context context = null;

	public FoodNameAdapter(List<FoodContentsBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Cached row views, stored as the row's tag so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		private TextView textView_food_item_name;
		private TextView textView_food_quantity;
		private TextView textView_food_price;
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
		// Row ids are just positions, so they change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_food_name, null);
			holder = new ViewHolder();
			holder.textView_food_item_name = (TextView) convertView
					.findViewById(R.id.textView_food_item_name);
			holder.textView_food_quantity = (TextView) convertView
					.findViewById(R.id.textView_food_quantity);
			holder.textView_food_price = (TextView) convertView
					.findViewById(R.id.textView_food_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView_food_item_name.setText(list.get(position).getItem_name());
		holder.textView_food_quantity.setText("x" + list.get(position).getQuantity());
		// toPlainString never uses exponent notation, so a price of 12.50 prints as 12.50元; a null
		// total_price throws here.
		holder.textView_food_price.setText(list.get(position).getTotal_price().toPlainString() + "元");
		return convertView;
	}
}
