/*
 * Binds each transfer item's JSON to an item_cast row: title, amount formatted as money with 元,
 * cash date, start date, rate with %, and a corner label from state. On the first use of a row,
 * its TextViews are looked up once and kept in a ViewHolder stored as the row's tag. Recycled rows
 * reuse that holder.
 */
package com.dalvidex.gzb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvidex.gzb.R;
import com.dalvidex.gzb.base.JsonAdapter;
import com.dalvidex.gzb.utils.Encoder;

import org.json.JSONObject;

/**
 * 工资宝转让适配器
 *
 */
public class CastAdapter extends JsonAdapter {

	public CastAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroups) {
		ViewHolder holder;
		// convertView is null only for a new row; otherwise it is a scrolled-off row whose holder
		// is on its tag.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_cast, viewGroups, false);
			holder = new ViewHolder();
			holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
			holder.textPeriod = (TextView) convertView.findViewById(R.id.text_period);
			holder.textRate = (TextView) convertView.findViewById(R.id.text_rate);
			holder.textDuifu = (TextView) convertView.findViewById(R.id.text_duifu);
			holder.textQixi = (TextView) convertView.findViewById(R.id.text_qixi);
			holder.textCorner = (TextView) convertView.findViewById(R.id.text_corner);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject o = getItem(position);
		// getString throws on a missing key, and binding stops there. The views not yet set keep
		// the recycled row's text.
		try {
			holder.textTitle.setText(o.getString("title"));
			holder.textPeriod.setText(Encoder.moneyNumber(o.getString("amount")) + "元");
			holder.textDuifu.setText(o.getString("cashdate"));
			holder.textQixi.setText(o.getString("begindate"));
			holder.textRate.setText(o.getString("rate") + "%");
			// "none" gives a disabled 已兑付 label and "repay" an enabled 持有中. Any other state leaves
			// the corner as the recycled row had it.
			if("none".equals(o.getString("state"))) {
				holder.textCorner.setText("已兑付");
				holder.textCorner.setEnabled(false);
			} else if("repay".equals(o.getString("state"))) {
				holder.textCorner.setText("持有中");
				holder.textCorner.setEnabled(true);
			}
		} catch(Exception e) {
			
		}
		return convertView;
	}
	
	/**
	 * Holds one row's views so getView skips findViewById on recycled rows.
	 */
	final class ViewHolder {
		TextView textTitle;
		TextView textPeriod;
		TextView textDuifu;
		TextView textQixi;
		TextView textRate;
		TextView textCorner;
	}
	
}
