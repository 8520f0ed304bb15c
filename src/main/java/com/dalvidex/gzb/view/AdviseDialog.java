/*
 * Shows an announcement dialog with a title, a message, an optional image and an action button
 * driven by a url and a type. The full constructor packs the six strings into the arguments bundle
 * and onCreate reads them back, so a fragment recreated through the empty constructor shows the
 * same content. onCreateView hides the title, makes the window background transparent, inflates
 * the layout and calls initView. initView picks the text or image panel and wires clicks to
 * onClick, which opens the url and dismisses the dialog.
 */
package com.dalvidex.gzb.view;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvidex.gzb.R;
import com.dalvidex.gzb.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AdviseDialog extends DialogFragment implements View.OnClickListener {

	private String url;
	private Button btnAdviseDialogConfirm;
	private TextView tvAdviseDialogContent;
	private TextView tvAdviseDialogTitle;
	private ImageView ivAdviseDialogCancel;
	private ImageView ivAdviseDialogTwoCancel;
	private View view;
	private String message;
	private String title;
	private String type;
	private String buttonimg;
	private String img = "";
	private RelativeLayout rl_advise_dialog_one;
	private RelativeLayout rl_advise_dialog_two;
	private ImageView iv_advise_dialog_two_bg;
	
	/** 重建时框架用无参构造，内容从 arguments 恢复 */
	public AdviseDialog() {
	}

	public AdviseDialog(String url, String message, String title, String type, String img, String buttonimg) {
		// 要弹出的网址
		this.url = url;
		// 弹出的消息
		this.message = message;
		// 弹出消息的标题
		this.title = title;
		// 弹出类型 update为需要更新消息
		this.type = type;
		// 弹出图片
		this.img = img;
		// 按钮的图片
		this.buttonimg = buttonimg;
		Bundle args = new Bundle();
		// The array order url, message, title, type, img, buttonimg must match the indexes read in
		// onCreate.
		args.putStringArray("advise", new String[] { url, message, title, type, img, buttonimg });
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the arguments set by the six-argument constructor, because getArguments is used
		// without a check.
		String[] advise = getArguments().getStringArray("advise");
		url = advise[0];
		message = advise[1];
		title = advise[2];
		type = advise[3];
		img = advise[4];
		buttonimg = advise[5];
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// 设置无标题
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置window背景为透明
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 加载弹框布局
		view = inflater.inflate(R.layout.advise_dialog_view_item, container);
		// Back still dismisses the dialog, but a touch outside it does not.
		setCancelable(true);
		getDialog().setCanceledOnTouchOutside(false);
		// 初始化View
		initView();
		return view;
	}

	private void initView() {
		tvAdviseDialogContent = (TextView) view.findViewById(R.id.tv_advise_dialog_content);
	    tvAdviseDialogTitle = (TextView) view.findViewById(R.id.tv_advise_dialog_title);
		btnAdviseDialogConfirm = (Button) view.findViewById(R.id.btn_advise_dialog_confirm);
		ivAdviseDialogCancel = (ImageView) view.findViewById(R.id.iv_advise_dialog_cancel);
		ivAdviseDialogTwoCancel = (ImageView) view.findViewById(R.id.iv_advise_dialog_two_cancel);

		rl_advise_dialog_one = (RelativeLayout) view.findViewById(R.id.rl_advise_dialog_one);
		rl_advise_dialog_two = (RelativeLayout) view.findViewById(R.id.rl_advise_dialog_two);
		iv_advise_dialog_two_bg = (ImageView) view.findViewById(R.id.iv_advise_dialog_two_bg);
		// 设定弹框的内容
		tvAdviseDialogContent.setText(message);
		tvAdviseDialogTitle.setText(title);
		
		// img and url are compared with equals, so both must be non-null. An empty img shows panel
		// one, and anything else shows panel two with the image loaded through ImageLoader.
		if (img.equals("")) {
			rl_advise_dialog_one.setVisibility(View.VISIBLE);
		} else {
			rl_advise_dialog_two.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(img, iv_advise_dialog_two_bg);
		}
		
		if (this.url.equals("")) {
			// INVISIBLE hides the button but keeps its space in the layout.
			btnAdviseDialogConfirm.setVisibility(View.INVISIBLE);
		} else {
			// Only type update changes the label, and onClick makes the same test.
			if (type.equals("update")) {
				btnAdviseDialogConfirm.setText("去下载");
			} else {
				btnAdviseDialogConfirm.setText("去看看");
			}
		}
		
		btnAdviseDialogConfirm.setOnClickListener(this);
		ivAdviseDialogCancel.setOnClickListener(this);
		ivAdviseDialogTwoCancel.setOnClickListener(this);
		iv_advise_dialog_two_bg.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_advise_dialog_confirm:
			// For update, the url goes out as an ACTION_VIEW intent for the system to resolve.
			// Other types hand it to Tools.jumpLink.
			if (type.equals("update")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				getActivity().startActivity(intent);
			} else {
				Tools.jumpLink(url, getActivity());
				dismiss();
			}
			dismiss();
			break;
		case R.id.iv_advise_dialog_cancel:
			dismiss();
			break;
		case R.id.iv_advise_dialog_two_cancel:
			dismiss();
			break;
		case R.id.iv_advise_dialog_two_bg:
			// Tapping the image opens the url through Tools.startWebActivity, whatever the type.
			Tools.startWebActivity(getActivity(), url);
			dismiss();
			break;
		default:
			break;
		}
	}

}
