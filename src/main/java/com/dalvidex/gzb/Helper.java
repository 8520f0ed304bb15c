/*
 * Shared UI pieces for the screens. blockTopper fills the common top bar by finding its views by
 * id in the activity and skips any view the layout lacks. sharePopuper shows a bottom popup whose
 * two buttons send a link to App.APP_URL through the WeChat API that App.onCreate registered. The
 * two shorter blockTopper forms both call the String form.
 */
package com.dalvidex.gzb;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class Helper {

	static final String WX_APP_ID = "gzb-wechat";

	/**
	 * Set in App.onCreate; share needs it to be set before it is called.
	 */
	public static IWXAPI wxapi;

	public static void blockTopper(Activity activity, String title, boolean back) {
		blockTopper(activity, title, back, null);
	}

	public static void blockTopper(Activity activity, String title, boolean back, boolean right) {
		// First runs with right null, which hides the icon, then shows it again when right is
		// true; the icon keeps whatever text the layout gave it.
		blockTopper(activity, title, back, null);
		View icon = activity.findViewById(R.id.icon_right);
		if (icon != null && right) icon.setVisibility(View.VISIBLE);
	}

	/** The top bar: title, a back arrow that closes, and a right icon whose clicks reach the activity's onClick. */
	public static void blockTopper(final Activity activity, String title, boolean back, String right) {
		TextView textTitle = (TextView) activity.findViewById(R.id.text_title);
		if (textTitle != null && title != null) textTitle.setText(title);
		View iconBack = activity.findViewById(R.id.icon_back);
		if (iconBack != null) {
			// The listener is set even when the arrow is hidden; tapping the arrow only closes the
			// activity.
			iconBack.setVisibility(back ? View.VISIBLE : View.GONE);
			iconBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
		TextView iconRight = (TextView) activity.findViewById(R.id.icon_right);
		if (iconRight != null) {
			iconRight.setVisibility(right == null ? View.GONE : View.VISIBLE);
			if (right != null) iconRight.setText(right);
			// The activity tells the icon's clicks apart by view id in its own onClick; an
			// activity that does not implement the listener gets no click handler.
			if (activity instanceof View.OnClickListener) iconRight.setOnClickListener((View.OnClickListener) activity);
		}
	}

	/** The share popup: WeChat friend or moments. */
	public static void sharePopuper(final Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
		// The last argument, true, makes the popup focusable, so it takes touches and back
		// presses; it spans the full width at the bottom.
		final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The moments button posts to the timeline; the friend button, and any other id,
				// sends to a chat.
				share(activity, v.getId() == R.id.share_pyq);
				popup.dismiss();
			}
		};
		view.findViewById(R.id.share_wx).setOnClickListener(listener);
		view.findViewById(R.id.share_pyq).setOnClickListener(listener);
		// A background is set so that, together with setOutsideTouchable, a touch outside closes
		// the popup.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	static void share(Activity activity, boolean timeline) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = App.APP_URL;
		WXMediaMessage message = new WXMediaMessage(page);
		message.title = activity.getString(R.string.share_title);
		message.description = activity.getString(R.string.share_intro);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time gives each request its own transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxapi.sendReq(req);
	}
}
