/*
 * Shows two investment totals taken from the cached "summary" object, each formatted with
 * Encoder.moneyNumber and followed by "元". No request is made here.
 */
package com.dalvidex.gzb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.Cache;
import com.dalvidex.gzb.Helper;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.utils.Encoder;

import org.json.JSONObject;

/**
 * 我的投资
 */
public class MineInvestActivity extends Activity implements View.OnClickListener {

	TextView	textDaishoulixi;
	TextView	textZaitoubenjin;
	JSONObject	summaryObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_invest);
		Helper.blockTopper(this, getString(R.string.title_mine_invest), true, false);
		
		textZaitoubenjin = (TextView) findViewById(R.id.text_zaitoubenjin);
		textDaishoulixi = (TextView) findViewById(R.id.text_daishoulixi);

		// A missing cache object or field is caught, which leaves the texts as laid out.
		try {
			summaryObject = Cache.readObject("summary", true);
			textDaishoulixi.setText(Encoder.moneyNumber(summaryObject.getString("daishoulixi")) + "元");
			textZaitoubenjin.setText(Encoder.moneyNumber(summaryObject.getString("zaitoubenjin")) + "元");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click is handed to App.onCommonClick.
		App.onCommonClick(this, v);
	}
}
