/*
 * Collects title, message, button texts and listeners, then show builds a fresh dialog from the
 * dialog_alert layout. Only the static shown field outlives a builder: show stores its dialog
 * there, that dialog's dismiss listener clears it, and dismiss on any builder closes it.
 */
package com.dalvidex.gzb.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalvidex.gzb.R;

/**
 * 提示对话框：DialogBuilder.builder(ctx).setTitle(..).setMessage(..).setPositiveButton(..).show()
 */
public class DialogBuilder {

	/** The dialog shown last, closed by builder(ctx).dismiss(). */
	private static Dialog shown;

	private final Context context;
	/**
	 * The back key closes the dialog unless this is set false.
	 */
	private boolean cancelable = true;
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;

	private DialogBuilder(Context context) {
		this.context = context;
	}

	public static DialogBuilder builder(Context context) {
		return new DialogBuilder(context);
	}

	public DialogBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public DialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public DialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public DialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
		this.positiveText = text;
		this.positiveListener = listener;
		return this;
	}

	public DialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
		this.negativeText = text;
		this.negativeListener = listener;
		return this;
	}

	public void show() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
		TextView textTitle = (TextView) view.findViewById(R.id.dialog_title);
		TextView textMessage = (TextView) view.findViewById(R.id.dialog_msg);
		textTitle.setText(title);
		// A null title hides the title view; the message view stays shown even when null.
		textTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
		textMessage.setText(message);
		bind(dialog, (TextView) view.findViewById(R.id.dialog_pos), positiveText, positiveListener);
		bind(dialog, (TextView) view.findViewById(R.id.dialog_neg), negativeText, negativeListener);
		dialog.setContentView(view);
		// A transparent window background leaves only the layout's own background visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(cancelable);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Clears only if no newer dialog has taken the field, so closing an old dialog
				// doesn't forget a newer one.
				if (shown == dialog) shown = null;
			}
		});
		// A dialog still open from an earlier show is no longer reachable through dismiss.
		shown = dialog;
		dialog.show();
	}

	private static void bind(final Dialog dialog, TextView button, String text, final View.OnClickListener listener) {
		// A null text hides the button; a null listener makes the button only close the dialog.
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs while the dialog is still open; the check skips dismissing
				// when the listener already did it.
				if (listener != null) listener.onClick(v);
				if (dialog.isShowing()) dialog.dismiss();
			}
		});
	}

	public void dismiss() {
		if (shown != null && shown.isShowing()) shown.dismiss();
		// Cleared even when the dialog was already closed.
		shown = null;
	}
}
