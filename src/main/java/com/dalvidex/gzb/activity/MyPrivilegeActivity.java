/*
 * Shows a screen with three entries that each open a web page under App.APP_URL, plus a back icon
 * that closes the screen. The view fields are bound by xUtils ViewUtils.inject, so initView must
 * run after injection or the fields are still null. All four views share one click handler, which
 * dispatches on the view id.
 */
package com.dalvidex.gzb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.utils.Tools;
import com.dalvidex.gzb.view.IconTextView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MyPrivilegeActivity extends Activity implements OnClickListener{

	
	@ViewInject(R.id.ic_mine_privilege_back)
	private IconTextView ic_mine_privilege_back;
	
	@ViewInject(R.id.ll_mine_privilege_draw)
	private LinearLayout ll_mine_privilege_draw;

	@ViewInject(R.id.ll_mine_privilege_rate)
	private LinearLayout ll_mine_privilege_rate;
	
	@ViewInject(R.id.ll_mine_privilege_red)
	private LinearLayout ll_mine_privilege_red;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_privilege);
		// Must follow setContentView, because injection looks up the annotated ids in the inflated
		// layout.
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		ic_mine_privilege_back.setOnClickListener(this);
		ll_mine_privilege_draw.setOnClickListener(this);
		ll_mine_privilege_red.setOnClickListener(this);
		ll_mine_privilege_rate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_mine_privilege_back:
			finish();
			break;
		case R.id.ll_mine_privilege_draw:
			// Each entry appends its own path to App.APP_URL; for example, the draw entry opens
			// APP_URL + "mine/couponprize".
			Tools.startWebActivity(this, App.APP_URL + "mine/couponprize");// 抽奖
			break;
		case R.id.ll_mine_privilege_red:
			Tools.startWebActivity(this, App.APP_URL + "mine/redpackge");// 红包
			break;
		case R.id.ll_mine_privilege_rate:
			Tools.startWebActivity(this, App.APP_URL + "mine/couponrate");//加息券
			break;
		}
	}
}
