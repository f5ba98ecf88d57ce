/*
 * Builds dialogs from an inflated dialog_custom layout. The Builder collects a content view plus a
 * text and listener for each of two buttons. create hands a new CustomDialog to build, which drops
 * the title bar, inserts the content view and wires or hides the buttons. Clicking a button calls
 * its listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE but does not dismiss the
 * dialog, so the listener must do that. build takes the dialog as a parameter so subclasses can
 * pass their own dialog type.
 */
package com.pelvolix.ksbsender.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelvolix.ksbsender.R;

/**
 * 自定义对话框:传入的布局在上,确定和取消按钮在下,没有设置监听的按钮不显示
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		protected Context context;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			return build(new CustomDialog(context));
		}

		protected CustomDialog build(CustomDialog dialog) {
			// requestWindowFeature must run before setContentView below, or the window rejects the
			// feature.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.dialog_custom, null);
			// A view can't be added to a second parent, so a builder holding a content view can
			// create only one dialog.
			if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.linearLayout_custom_content))
						.addView(contentView);
			}
			initButton(dialog, (Button) layout.findViewById(R.id.button_custom_positive),
					positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			initButton(dialog, (Button) layout.findViewById(R.id.button_custom_negative),
					negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void initButton(final Dialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (listener == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
