/*
 * Binds each investment item's JSON to an item_invest row: title, period, remaining amount as
 * money, and rate with %. A corner label is derived from source, left and progress. Tapping a row
 * opens DetailActivity with the item's id and its whole JSON as text. A ViewHolder on the row's
 * tag keeps the TextViews and the bound id.
 */
package com.dalvidex.gzb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.activity.DetailActivity;
import com.dalvidex.gzb.base.JsonAdapter;
import com.dalvidex.gzb.utils.Encoder;

import org.json.JSONObject;

/**
 * 工资宝定期适配器
 *
 */
public class InvestAdapter extends JsonAdapter {

	public InvestAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroups) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_invest, viewGroups, false);
			holder = new ViewHolder();
			holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
			holder.textPeriod = (TextView) convertView.findViewById(R.id.text_period);
			holder.textRate = (TextView) convertView.findViewById(R.id.text_rate);
			holder.textLeft = (TextView) convertView.findViewById(R.id.text_left);
			holder.textCorner = (TextView) convertView.findViewById(R.id.text_corner);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject o = getItem(position);
		// getString and getDouble throw on a missing key. Binding stops there, and later fields
		// keep the recycled row's values; a missing id is empty, never the recycled row's.
		try {
			holder.id = o.optString("id");
			holder.textTitle.setText(o.getString("title"));
			holder.textPeriod.setText(o.getString("period"));
			holder.textLeft.setText(Encoder.moneyNumber(o.getString("left")));
			holder.textRate.setText(o.getString("rate") + "%");
			// source "hold" marks a transfer, which picks the 转让 wording instead of 募集.
			boolean transfer = o.getString("source").equals("hold");
			boolean completed = o.getDouble("left") == 0;
			// Either condition completes the item. left "0" gives 0 here. left "500" with progress
			// "100" also shows 募集完成, or 转让完成 for a transfer, and disables the label.
			if(completed || "100".equals(o.getString("progress"))) {
				holder.textCorner.setText(transfer ? "转让完成" : "募集完成");
				holder.textCorner.setEnabled(false);
			} else {
				holder.textCorner.setText(transfer ? "正在转让" : "正在募集");
				holder.textCorner.setEnabled(true);
			}
		} catch(Exception e) {
			
		}
		
		// The listener reads the holder's id at click time, after this row was last bound.
		convertView.setOnClickListener(new View.OnClickListener(){
			// A new listener is set on each bind. It captures this binding's o, so the JSON sent
			// always matches the item bound at that time.
			@Override
			public void onClick(View v) {
				App.disableView(v);
				Intent detail = new Intent(context, DetailActivity.class);
				detail.putExtra("id", holder.id);
				// DetailActivity receives the item as a JSON string in "detail" next to the
				// separate "id" extra.
				detail.putExtra("detail", o.toString());
				context.startActivity(detail);
			}
		});
		return convertView;
	}
	
	/**
	 * id lives on the holder, so the click listener can read it after binding.
	 */
	final class ViewHolder {
		String id;
		TextView textTitle;
		TextView textPeriod;
		TextView textLeft;
		TextView textRate;
		TextView textCorner;
	}
	
}
