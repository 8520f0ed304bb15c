/*
 * Binds each VIP project's JSON to an item_vip row: title, span in days, minimum amount as money,
 * rate with %, and a status label from state. Tapping a row opens ProDetailActivity with only the
 * project id. The TextViews and the id are kept in a ViewHolder on the row's tag, so recycled rows
 * skip findViewById.
 */
package com.dalvidex.gzb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.activity.ProDetailActivity;
import com.dalvidex.gzb.base.JsonAdapter;
import com.dalvidex.gzb.utils.Encoder;

import org.json.JSONObject;

/**
 * VIP项目适配器
 *
 */
public class VipAdapter extends JsonAdapter {

	public VipAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroups) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_vip, viewGroups, false);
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
		// A missing field throws and stops binding there. Later fields keep the recycled row's
		// values; a missing id is empty, so a click never carries an earlier id.
		try {
			holder.id = o.optString("id");
			holder.textTitle.setText(o.getString("title"));
			// span is a day count, e.g. "30" becomes 30天.
			holder.textPeriod.setText(o.getString("span") + "天");
			// The left-amount view shows minmoney here, not a remaining amount.
			holder.textLeft.setText(Encoder.moneyNumber(o.getString("minmoney")));
			holder.textRate.setText(o.getString("rate") + "%");
			// "none" is open for funding and stays enabled. "repay" and every other state disable
			// the label, so, unlike the transfer list, each state sets the corner.
			if("none".equals(o.getString("state"))) {
				holder.textCorner.setText("募集中");
				holder.textCorner.setEnabled(true);
			} else if("repay".equals(o.getString("state"))) {
				holder.textCorner.setText("还款中");
				holder.textCorner.setEnabled(false);
			} else {
				holder.textCorner.setText("已完成");
				holder.textCorner.setEnabled(false);
			}
		} catch(Exception e) {
			
		}
		// The listener reads holder.id at click time. Only the id goes to ProDetailActivity, not
		// the item JSON.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The tapped row view is passed to App.disableView before the detail screen
				// starts.
				App.disableView(v);
				Intent detail = new Intent(context, ProDetailActivity.class);
				detail.putExtra("id", holder.id);
				context.startActivity(detail);
			}
		});
		return convertView;
	}
	
	/**
	 * id is kept here for the click listener, next to the row's views.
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
