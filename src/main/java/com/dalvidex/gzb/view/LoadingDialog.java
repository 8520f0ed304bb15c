/*
 * Shows a loading dialog with an animated image and a message that the back key can dismiss. The
 * full constructor stores the message in the arguments bundle and onCreate reads it back, so a
 * fragment recreated through the empty constructor keeps its text. onCreateView inflates the
 * layout and calls initView before initData. That order matters, because initData uses the views
 * initView finds to start R.anim.load_animation and set the text.
 */
package com.dalvidex.gzb.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvidex.gzb.R;

public class LoadingDialog extends DialogFragment {

	private View view;
	private ImageView iv_loading_dialog_img;
	private TextView tv_loading_dialog_msg;
	private String msg;

	/** 重建时框架用无参构造，提示文字从 arguments 恢复 */
	public LoadingDialog() {
	}

	public LoadingDialog(String txt) {
		this.msg = txt;
		Bundle args = new Bundle();
		args.putString("msg", txt);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments, so a dialog built with the empty constructor and given none fails here.
		msg = getArguments().getString("msg");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 设置无标题
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置window背景为透明
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 加载弹框布局
		view = View.inflate(getActivity(), R.layout.loading_dialog_view, null);
		setCancelable(true);

		// 点击屏幕以外区域不取消Dialog
		getDialog().setCanceledOnTouchOutside(false);
		initView();
		initData();

		return view;
	}

	private void initView() {
		iv_loading_dialog_img = (ImageView) view.findViewById(R.id.iv_loading_dialog_img);
		tv_loading_dialog_msg = (TextView) view.findViewById(R.id.tv_loading_dialog_msg);
	}

	private void initData() {
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.load_animation);
		iv_loading_dialog_img.startAnimation(hyperspaceJumpAnimation);
		tv_loading_dialog_msg.setText(msg);
	}
	
}
