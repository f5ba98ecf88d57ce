/*
 * Same dialog as CustomDialog, except the builder replaces a null or empty positive text with 接单
 * and create returns a CustomDialog2.
 */
package com.pelvolix.ksbsender.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 推送订单对话框:传入的布局在上,接单按钮在下
 */
public class CustomDialog2 extends CustomDialog {

	public CustomDialog2(Context context) {
		super(context);
	}

	public static class Builder extends CustomDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		// 按钮没有文字时显示"接单"
		@Override
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			super.setPositiveButton(TextUtils.isEmpty(positiveButtonText) ? "接单"
					: positiveButtonText, listener);
			return this;
		}

		@Override
		public CustomDialog2 create() {
			// The cast holds because build returns the very dialog it was given.
			return (CustomDialog2) build(new CustomDialog2(context));
		}
	}
}
