package com.pelvolix.ksbsender.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelvolix.ksbsender.R;

/**
 * 推送订单对话框:传入的布局在上,接单按钮在下
 */
public class CustomDialog2 extends Dialog {

	public CustomDialog2(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private View contentView;
		private String positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;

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

		public CustomDialog2 create() {
			final CustomDialog2 dialog = new CustomDialog2(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.dialog_custom2, null);
			if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.linearLayout_custom2_content))
						.addView(contentView);
			}
			Button button = (Button) layout.findViewById(R.id.button_custom2_positive);
			if (positiveButtonClickListener == null) {
				button.setVisibility(View.GONE);
			} else {
				// 按钮没有文字时显示"接单"
				if (!TextUtils.isEmpty(positiveButtonText)) {
					button.setText(positiveButtonText);
				}
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
