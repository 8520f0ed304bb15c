/*
 * Binds ranking rows: the rank comes from the list position. Ranks 1 to 3 show the same icon glyph
 * in three different colours, and other ranks show their number. Each row also shows mobile,
 * amount as money, and count. The TextViews are kept in a ViewHolder on the row's tag and reused
 * when a row is recycled.
 */
package com.dalvidex.gzb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvidex.gzb.R;
import com.dalvidex.gzb.base.JsonAdapter;
import com.dalvidex.gzb.utils.Encoder;
import com.dalvidex.gzb.view.IconTextView;

import org.json.JSONObject;

/**
 * 排行适配器
 *
 */
public class RankAdapter extends JsonAdapter {

	public RankAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroups) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_rank, viewGroups,
					false);
			holder = new ViewHolder();
			holder.label_ratio = (IconTextView) convertView
					.findViewById(R.id.label_ratio);
			holder.textPeriod = (TextView) convertView
					.findViewById(R.id.label_period);
			holder.label_bishu = (TextView) convertView
					.findViewById(R.id.label_bishu);
			holder.label_mone = (TextView) convertView
					.findViewById(R.id.label_mone);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject o = getItem(position);
		
		// Positions start at 0, so position 0 is rank 1.
		int rank = position + 1;
		
		try {
			
			// The rank marker is set before any getString, so it is right even when the data
			// fields below are missing.
			if (rank == 1) {
				
				holder.label_ratio.setText("\ue66f");
				holder.label_ratio.setTextColor(Color.parseColor("#ffcc00"));
			} else if (rank == 2) {
				holder.label_ratio.setText("\ue66f");
				holder.label_ratio.setTextColor(Color.parseColor("#DEDEDE"));

			} else if (rank == 3) {

				holder.label_ratio.setText("\ue66f");
				holder.label_ratio.setTextColor(Color.parseColor("#cc3300"));
			} else {

			// The layout's text colour again, so a row recycled from ranks 1 to 3 loses theirs.
			holder.label_ratio.setText(String.valueOf(rank));
			holder.label_ratio.setTextColor(Color.parseColor("#333333"));
			}
			

			// A missing mobile, amount or count throws. The fields after it keep the recycled
			// row's text.
			holder.textPeriod.setText(o.getString("mobile"));
			holder.label_mone.setText(Encoder.moneyNumber(o.getString("amount")));
			holder.label_bishu.setText(o.getString("count"));
		} catch (Exception e) {
			// Nothing to do
		}
		// Replaces any listener left on a recycled row.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		return convertView;
	}

	/**
	 * Views for one ranking row, filled once per inflated row.
	 */
	final class ViewHolder {
		String id;
		IconTextView label_ratio;
		TextView textPeriod;
		TextView label_bishu; 
		TextView label_mone;
		TextView label_money;
		

	}

}
