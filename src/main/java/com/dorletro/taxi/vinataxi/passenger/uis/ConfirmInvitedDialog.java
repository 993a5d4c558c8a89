/*
 * Asks the passenger for a code, checks that it is not empty and leaves the server round trip to
 * the caller. One click listener handles both buttons. On confirm the dialog stays open with its
 * button disabled, so the caller reads getContent and then either dismisses it or shows an error
 * with setErrorContent and re-enables the button with setPositiveClickable. On cancel the dialog
 * closes first.
 */
package com.dorletro.taxi.vinataxi.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;

public class ConfirmInvitedDialog extends Dialog {
	private Context context;
	private View.OnClickListener listener;
	private EditText mContentEdt;
	private TextView mPositiveTv;
	private TextView mServerErrorTv;

	public ConfirmInvitedDialog(Context context, View.OnClickListener listener) {
		super(context, R.style.Theme_Transparent);
		setContentView(R.layout.layout_confirm_invited_dialog);
		this.context = context;
		this.listener = listener;
		initView();
	}

	private void initView() {
		mServerErrorTv = findViewById(R.id.error_server_tv);
		mServerErrorTv.setVisibility(View.GONE);
		mContentEdt = findViewById(R.id.input_content_edt);
		mPositiveTv = findViewById(R.id.positive_btn);
		mPositiveTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears any earlier server error so that a new attempt starts without a stale
				// message.
				mServerErrorTv.setVisibility(View.GONE);
				if (TextUtils.isEmpty(mContentEdt.getText().toString())) {
					mContentEdt.setError(context.getString(R.string.driver_code_empty));
					return;
				}
				if (listener != null) {
					// Stays disabled until the caller calls setPositiveClickable(true), which
					// stops repeat submissions while the caller handles this one.
					mPositiveTv.setClickable(false);
					listener.onClick(view);
				}
			}
		});
		findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if (listener != null) {
					listener.onClick(view);
				}
			}
		});
	}

	public String getContent() {
		return mContentEdt.getText().toString();
	}

	public void setErrorContent(String content) {
		mServerErrorTv.setText(content);
		mServerErrorTv.setVisibility(View.VISIBLE);
	}

	public void setPositiveClickable(boolean clickable) {
		mPositiveTv.setClickable(clickable);
	}

	public void setServerErrorVisible(int visibility) {
		mServerErrorTv.setVisibility(visibility);
	}
}
