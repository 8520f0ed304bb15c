/*
 * A dialog fragment showing one image loaded by the shared image loader; a tap on the image opens
 * linkURL through Tools.jumpLink when it is set and closes the dialog, while the close icon only
 * closes it.
 */
package com.dalvidex.gzb.view;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.dalvidex.gzb.R;
import com.dalvidex.gzb.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网页通知图片弹框：点击图片打开链接，右上角关闭
 */
public class WebDialog extends DialogFragment implements View.OnClickListener {

	private String imageURL;
	private String linkURL;
	private View view;
	private ImageView ivWebDialogBg;
	private View ivWebDialogCancel;

	/**
	 * The system re-creates fragments through this constructor; the URLs live only in fields, so
	 * such an instance has neither and loads no image.
	 */
	public WebDialog() {
	}

	public WebDialog(String imageURL, String linkURL) {
		// 弹出的图片
		this.imageURL = imageURL;
		// 点击图片打开的链接
		this.linkURL = linkURL;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 设置无标题
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置window背景为透明
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 加载弹框布局
		view = inflater.inflate(R.layout.web_dialog, container, false);
		// The back key closes the dialog, but a touch outside it does not.
		setCancelable(true);
		getDialog().setCanceledOnTouchOutside(false);
		initView();
		return view;
	}

	private void initView() {
		ivWebDialogBg = (ImageView) view.findViewById(R.id.iv_web_dialog_bg);
		ivWebDialogCancel = view.findViewById(R.id.iv_web_dialog_cancel);
		// Without an image URL the image view stays as the layout made it.
		if (imageURL != null) {
			ImageLoader.getInstance().displayImage(imageURL, ivWebDialogBg);
		}
		ivWebDialogBg.setOnClickListener(this);
		ivWebDialogCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_web_dialog_bg:
			if (linkURL != null) {
				Tools.jumpLink(linkURL, getActivity());
			}
			dismiss();
			break;
		case R.id.iv_web_dialog_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
}
