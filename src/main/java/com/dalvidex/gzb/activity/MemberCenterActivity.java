/*
 * Shows the member-center screen: grade, growth value, voucher count and expiry date, with a
 * progress bar that has five grade markers placed along it. onCreate inflates the layout, hands it
 * to the pull-to-refresh base, injects the annotated views, then wires clicks and loads data. When
 * online, the data comes from the "gradeprize" request, and each successful response fills the
 * views and also stores its five values in shared preferences. When offline, those stored values
 * are shown instead. A pull-to-refresh sends the same request again, and clicks open settings, the
 * privilege screen or web pages under App.APP_URL.
 */
package com.dalvidex.gzb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.net.AmyJsonListener;
import com.dalvidex.gzb.net.AmyRequest;
import com.dalvidex.gzb.utils.Encoder;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.utils.Network;
import com.dalvidex.gzb.utils.SharedPreferencesUtil;
import com.dalvidex.gzb.utils.Tools;
import com.dalvidex.gzb.view.CircleImageView;
import com.dalvidex.gzb.view.IconTextView;
import com.dalvidex.gzb.view.SaundProgressBar;
import com.dalvidex.gzb.widget.RefreshActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员中心页面
 */
public class MemberCenterActivity extends RefreshActivity implements View.OnClickListener {

	/**
	 * Root view inflated in onCreate, used both as the content view and as the refresh container.
	 */
	private View view;
	/**
	 * These five strings are filled only on the offline path of judgeNetShowData, from the
	 * preference keys that onMemCenResponse writes.
	 */
	private String memberCenGrade;
	private String memberCenNext;
	private String memberCenVoucher;
	private String memberCenExpire;
	private String memberCenValue;
	
	/**
	 * Tools.setProgressGrow fills this bar, and its measured width places the V2 to V6 markers.
	 */
	@ViewInject(R.id.pb_mem_cen_grow)
	private SaundProgressBar pbMemCenGrow;
	
	@ViewInject(R.id.ll_mem_cen_rule)
	private LinearLayout ll_mem_cen_rule;
	
	@ViewInject(R.id.rl_mem_cen_red)
	private RelativeLayout rl_mem_cen_red;
	
	@ViewInject(R.id.rl_mem_cen_rate)
	private RelativeLayout rl_mem_cen_rate;
	
	@ViewInject(R.id.rl_mem_cen_set)
	private RelativeLayout rl_mem_cen_set;
	
	@ViewInject(R.id.rl_mem_cen_info)
	private RelativeLayout rl_mem_cen_info;
	
	@ViewInject(R.id.rl_mem_cen_draw)
	private RelativeLayout rl_mem_cen_draw;
	
	@ViewInject(R.id.rl_mem_cen_mine_voucher)
	private RelativeLayout rl_mem_cen_mine_voucher;
	
	@ViewInject(R.id.ic_mem_cen_back)
	private IconTextView ic_mem_cen_back;
	
	@ViewInject(R.id.iv_member_center_head_img)
	private CircleImageView ivMemberCenHeadImg;
	
	@ViewInject(R.id.tv_member_center_name)
	private TextView tv_member_center_name;
	
	@ViewInject(R.id.tv_mem_cen_level)
	private TextView tvMemCenLevel;
	
	@ViewInject(R.id.tv_member_center_more)
	private TextView tvMemberCenterMore;
	
	@ViewInject(R.id.tv_member_center_card)
	private TextView tvMemberCenCard;
	
	@ViewInject(R.id.tv_member_center_grow_value)
	private TextView tvMemberCenGrowValue;
	
	@ViewInject(R.id.tv_mem_ber_grow_value)
	private TextView tvMemberGrowValue;
	
	@ViewInject(R.id.tv_mem_cen_expire)
	private TextView tvMemCenExpire;
	
	@ViewInject(R.id.tv_mem_cen_v2)
	private TextView tvMemCenV2;
	
	@ViewInject(R.id.tv_mem_cen_v3)
	private TextView tvMemCenV3;
	
	@ViewInject(R.id.tv_mem_cen_v4)
	private TextView tvMemCenV4;
	
	@ViewInject(R.id.tv_mem_cen_v5)
	private TextView tvMemCenV5;
	
	@ViewInject(R.id.tv_mem_cen_v6)
	private TextView tvMemCenV6;
	
	@ViewInject(R.id.tv_mem_cen_cur_value)
	private TextView tvMemCenCurValue;
	
	@ViewInject(R.id.tv_mem_cen_next_value)
	private TextView tvMemCenNextValue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view must be set as content before ViewUtils.inject, and the injected fields stay
		// null until inject runs, so initView and initData must follow it.
		view = View.inflate(this, R.layout.activity_member_center, null);
		setContentView(view);
		super.initRefreshSetting(view);
		ViewUtils.inject(this);
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The name line shows App.mobile as returned by Encoder.markMobile.
		tv_member_center_name.setText(Encoder.markMobile(App.mobile));
		initListener();
		// Only registers a pre-draw listener here, because the bar has no measured width yet at
		// this point.
		setGrowValueTvParams();
	}

	/**
	 * 添加点击监听的方法
	 */
	private void initListener() {
		ivMemberCenHeadImg.setOnClickListener(this);
		tvMemberCenterMore.setOnClickListener(this);
		rl_mem_cen_draw.setOnClickListener(this);
		rl_mem_cen_mine_voucher.setOnClickListener(this);
		ll_mem_cen_rule.setOnClickListener(this);
		rl_mem_cen_red.setOnClickListener(this);
		rl_mem_cen_rate.setOnClickListener(this);
		rl_mem_cen_set.setOnClickListener(this);
		rl_mem_cen_info.setOnClickListener(this);
		ic_mem_cen_back.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		judgeNetShowData();
	}

	@Override
	public void onClick(View v) {
		// A clicked id that has no case falls to default and does nothing.
		switch (v.getId()) {
			case R.id.ic_mem_cen_back:
				finish();
				break;
			case R.id.rl_mem_cen_set:
				startActivity(new Intent(this,SettingsActivity.class));
				break;
			case R.id.rl_mem_cen_info:
				Tools.startWebActivity(this, App.APP_URL+"mine/pm");
				break;
			case R.id.ll_mem_cen_rule:
				Tools.startWebActivity(this, App.APP_URL+"mine/couponrule");
				break;
			case R.id.tv_member_center_more:
				startActivity(new Intent(this, MyPrivilegeActivity.class));
				break;
			case R.id.rl_mem_cen_draw:
				Tools.startWebActivity(this, App.APP_URL+"mine/couponprize");
				break;
			case R.id.rl_mem_cen_red:
				Tools.startWebActivity(this, App.APP_URL+"mine/redpackge");
				break;
			case R.id.rl_mem_cen_rate:
				Tools.startWebActivity(this, App.APP_URL+"mine/couponrate");
				break;
			case R.id.rl_mem_cen_mine_voucher:
				Tools.startWebActivity(this, App.APP_URL+"mine/coupon");
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onLoadRefresh() {
		requestServer();
	}

	/**
	 * 网络请求数据
	 */
	public void requestServer() {
		// Without a user id no request is sent, so a refresh leaves the views as they are.
		if (App.userid != null) {
			String appver = App.getVersion();
			// The token is the MD5 of "userid:secret", and userid is appended after it. For a
			// userid of "42" the header value is md5("42:" + secret) + "42".
			String token = Encoder.md5(App.userid + ":" + App.secret);
			AmyRequest.from(this).get("gradeprize").param("AUTHORIZATION", token + App.userid).param("APPVER", appver)
					.submit(new AmyJsonListener() {
					@Override
					public void onResponse(JSONObject response) throws JSONException {
						MemberCenterActivity.this.onMemCenResponse(response);
				}
			});
		}
	}

	/**
	 * 处理请求返回的数据
	 */
	private void onMemCenResponse(JSONObject response) throws JSONException {
		try {
			boolean isResult = response.getBoolean("result");
			if (isResult) {
				JSONObject data = response.getJSONObject("data");
				// The values are stored before they are displayed, under the same keys
				// judgeNetShowData reads, so the offline path can show the last successful
				// response.
				SharedPreferencesUtil.getInstance(this).setStringValue("memberCenGrade", data.getString("grade"));
				SharedPreferencesUtil.getInstance(this).setStringValue("memberCenNext", data.getString("next"));
				SharedPreferencesUtil.getInstance(this).setStringValue("memberCenValue", data.getString("value"));
				SharedPreferencesUtil.getInstance(this).setStringValue("memberCenVoucher", data.getString("voucher"));
				SharedPreferencesUtil.getInstance(this).setStringValue("memberCenExpire", data.getString("expire"));
				tvMemCenLevel.setText("V"+data.getString("grade"));
				tvMemberCenGrowValue.setText(data.getString("next"));
				tvMemberCenCard.setText(data.getString("voucher")+" 张");
				tvMemberGrowValue.setText("我的成长值："+data.getString("value"));
				tvMemCenExpire.setText("有效日期："+data.getString("expire"));
				// value must be numeric text for Float.parseFloat; for example "350" gives 350.0f,
				// which places the bar and its two labels.
				Tools.setProgressGrow(Float.parseFloat(data.getString("value")),pbMemCenGrow,tvMemCenCurValue,tvMemCenNextValue);
			} else {
				isResult = false;
				if (isResult) {
					Hint.Short(this, response.getString("data"));
					Tools.judgeEntryLogin(this);
				}
			}
		} catch (JSONException e) {
			// getString throws on a missing key, so any values written to preferences before that
			// point stay stored and the later views keep their old text.
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断是否联网显示数据
	 */
	 public void judgeNetShowData() {
		 if(!Network.isNetworkConnected(this)){
			Toast.makeText(this, "请检查网络！", Toast.LENGTH_SHORT).show();
			// A null default marks a key that was never stored.
			memberCenNext = SharedPreferencesUtil.getInstance(this).getStringValue("memberCenNext", null);
			memberCenVoucher = SharedPreferencesUtil.getInstance(this).getStringValue("memberCenVoucher", null);
			memberCenValue = SharedPreferencesUtil.getInstance(this).getStringValue("memberCenValue", null);
			memberCenGrade = SharedPreferencesUtil.getInstance(this).getStringValue("memberCenGrade", null);
			memberCenExpire = SharedPreferencesUtil.getInstance(this).getStringValue("memberCenExpire", null);
			// Cached values are shown only when both next and voucher were stored; otherwise the
			// views keep their layout text after the toast.
			if (memberCenNext != null && memberCenVoucher != null) {
				tvMemCenLevel.setText("V"+memberCenGrade);
				tvMemberCenGrowValue.setText(memberCenNext);
				tvMemberCenCard.setText(memberCenVoucher+" 张");
				tvMemberGrowValue.setText("我的成长值："+memberCenValue);
				tvMemCenExpire.setText("有效日期："+memberCenExpire);
				Tools.setProgressGrow(Float.parseFloat(memberCenValue),pbMemCenGrow,tvMemCenCurValue,tvMemCenNextValue);
			}
		 }else {
			requestServer();
		 }
	}

	/**
	 * 成长值进度条小图标的位置（动态设置）
	 */
	public void setGrowValueTvParams(){
		ViewTreeObserver vto = pbMemCenGrow.getViewTreeObserver();
		// onPreDraw runs before every draw, so the paddings follow the bar's current width;
		// returning true lets the draw go ahead.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int widthPbMemCenGrow = pbMemCenGrow.getMeasuredWidth();
				// The markers sit at 1/6, 1/3, 1/2, 2/3 and 5/6 of the width, shifted left 10 px,
				// using integer division. A 600 px bar gives left paddings of 90, 190, 290, 390
				// and 490.
				tvMemCenV2.setPadding(widthPbMemCenGrow/6-10, 0, 0, 0);
				tvMemCenV3.setPadding(widthPbMemCenGrow/3-10, 0, 0, 0);
				tvMemCenV4.setPadding(widthPbMemCenGrow/2-10, 0, 0, 0);
				tvMemCenV5.setPadding(widthPbMemCenGrow*2/3-10, 0, 0, 0);
				tvMemCenV6.setPadding(widthPbMemCenGrow*5/6-10, 0, 0, 0);
				return true;
			}
		});
	}
}
