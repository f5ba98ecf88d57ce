/*
 * Feeds ComparisonBean rows to a ranking ListView, one item_comparison view per entry. getView
 * reuses recycled views through a ViewHolder kept in the view tag. It then picks a badge image or
 * a numeric rank from the position alone. Each row shows the entry's name and its order count with
 * the unit 单 appended. The list is held by reference, so changes the caller makes appear after
 * notifyDataSetChanged.
 */
package com.pelvolix.ksbsender.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.bean.ComparisonBean;

import java.util.List;

/**
 * 送货员排名界面适配器
 */
public class ComparisonAdapter extends BaseAdapter {
	private static final String TAG = "---------->TAG";
	private List<ComparisonBean> list = null;
	private Context context = null;

	public ComparisonAdapter(List<ComparisonBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Caches the four child views of one row, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder {
		private TextView textView_order_num;
		private TextView textView_rank_no;
		private ImageView imageView_rank_no;
		private TextView textView_name;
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
		// Uses the position as the id, so an id follows the row slot rather than the entry when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_comparison, null);
			holder.textView_order_num = (TextView) convertView
					.findViewById(R.id.textView_order_num);
			holder.textView_rank_no = (TextView) convertView
					.findViewById(R.id.textView_rank_no);
			holder.textView_name = (TextView) convertView
					.findViewById(R.id.textView_name);
			holder.imageView_rank_no = (ImageView) convertView
					.findViewById(R.id.imageView_rank_no);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The first two rows show the badges of ranks 2 and 3 (rank 1 is the header). Later rows show
		// position+2, so position 2 shows "4".
		if (position == 0) {
			holder.textView_rank_no.setVisibility(View.GONE);
			holder.imageView_rank_no.setVisibility(View.VISIBLE);
			holder.imageView_rank_no.setImageResource(R.drawable.ranking_list_no2);
		} else if (position == 1) {
			holder.textView_rank_no.setVisibility(View.GONE);
			holder.imageView_rank_no.setVisibility(View.VISIBLE);
			holder.imageView_rank_no.setImageResource(R.drawable.ranking_list_no3);
		} else {
			// Both visibilities are set in every branch because a recycled view may arrive with
			// the other widget shown.
			holder.textView_rank_no.setVisibility(View.VISIBLE);
			holder.imageView_rank_no.setVisibility(View.GONE);
			holder.textView_rank_no.setText((position+2)+"");
		}
		// A count of 12 shows as 12单.
		holder.textView_order_num.setText(list.get(position).getTotal_success()
				+ "单");
		holder.textView_name.setText(list.get(position).getC_name());
		return convertView;
	}
}
