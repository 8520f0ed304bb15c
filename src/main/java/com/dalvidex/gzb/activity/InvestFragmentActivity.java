/*
 * Shows the user's investments as two swipeable tabs, online and VIP+, built by TabSwipPager
 * inside llTabSwipPager. initData fills the fragment list and the matching tab labels in the same
 * order before the pager receives them. The screen closes if the pager rejects them.
 */
package com.dalvidex.gzb.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvidex.gzb.Helper;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.fragment.MyVipFragment;
import com.dalvidex.gzb.fragment.OnlineFragment;
import com.dalvidex.gzb.widget.TabSwipPager;

import java.util.ArrayList;

public class InvestFragmentActivity extends FragmentActivity  implements View.OnClickListener{
	private TabSwipPager tabSwipPager;
	private ArrayList<Fragment> fragmentsList;
	private LinearLayout llTabSwipPager;
	private String[] tags;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest);
		Helper.blockTopper(this, "我的投资", true,false);
		initView();
		parseSavedInstanceState(savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
	}
	/**
	 * This method is empty, so nothing saved in the bundle is restored.
	 */
	public void parseSavedInstanceState(Bundle state)
	{
	}
	private void initView() {
		initData();
		llTabSwipPager = (LinearLayout)findViewById(R.id.llTabSwipPager);
		tabSwipPager = new TabSwipPager(this, getSupportFragmentManager(), llTabSwipPager);
		// On failure, the message goes only to standard output before the activity finishes.
		if(!tabSwipPager.setFragmentList(fragmentsList, tags)){
			System.out.println("初始化失败");
			finish();
		}
	}
	private void initData() {
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(new OnlineFragment());
		fragmentsList.add(new MyVipFragment());
		tags = new String[]{"线上投资","VIP+投资"};
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v){
	}
}
