/*
 * Shows a titled text-entry dialog with two buttons whose labels and visibility callers can
 * change. Both buttons close the dialog and then pass the tapped view to one shared listener, so
 * the caller tells them apart by view id and reads the typed text with getContent. The listener
 * can be given in the constructor or set later with setOnClickListener.
 */
package com.dorletro.taxi.vinataxi.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;

public class InputTextDialog extends Dialog {
	private Context context;
	private View.OnClickListener onClickListener;
	private ClearableEditText mContentEdt;
	private TextView mPositiveBtn;
	private TextView mNegativeBtn;
	private TextView mTitleTv;

	public InputTextDialog(Context context, String title, String hint) {
		super(context, R.style.Theme_Transparent);
		setContentView(R.layout.layout_input_text_dialog);
		this.context = context;
		initView(title, hint);
	}

	public InputTextDialog(Context context, String title, String hint, View.OnClickListener onClickListener) {
		super(context, R.style.Theme_Transparent);
		setContentView(R.layout.layout_input_text_dialog);
		this.context = context;
		this.onClickListener = onClickListener;
		initView(title, hint);
	}

	private void initView(String title, String hint) {
		mTitleTv = findViewById(R.id.title_tv);
		mTitleTv.setText(title);
		mContentEdt = findViewById(R.id.input_content_edt);
		// The hint argument becomes the field's text, not its hint; setHintTextContent sets a real
		// hint.
		mContentEdt.setText(hint);

		mPositiveBtn = findViewById(R.id.positive_btn);
		mPositiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissing does not clear the field, so the listener can still call getContent
				// after the dialog closes.
				dismiss();
				if (onClickListener != null) {
					onClickListener.onClick(view);
				}
			}
		});

		mNegativeBtn = findViewById(R.id.negative_btn);
		mNegativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if (onClickListener != null) {
					onClickListener.onClick(view);
				}
			}
		});
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.onClickListener = listener;
	}

	/**
	 * Overrides Dialog.setTitle so the title goes to the layout's own text view rather than to the
	 * window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitleTv.setText(title);
	}

	public void setHintTextContent(String hint) {
		mContentEdt.setHint(hint);
	}

	public void setContentText(String content) {
		mContentEdt.setText(content);
	}

	public void setPositiveBtnName(String btnName) {
		mPositiveBtn.setText(btnName);
	}

	public void setNegativeBtnName(String btnName) {
		mNegativeBtn.setText(btnName);
	}

	public void setPositiveVisible(int visible) {
		mPositiveBtn.setVisibility(visible);
	}

	public void setNegativeVisible(int visible) {
		mNegativeBtn.setVisibility(visible);
	}

	public void setMaxLengthTextForContent(int textLength) {
		// setFilters replaces the whole filter array, so this length limit becomes the only filter
		// on the field.
		mContentEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textLength)});
		mContentEdt.requestFocus();
		// The 200 ms delay lets the dialog window come up before the keyboard is requested.
		// Selecting all the text means new typing replaces the current content.
		mContentEdt.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imgr.showSoftInput(mContentEdt, 0);
				mContentEdt.selectAll();
			}
		}, 200);
	}

	public String getContent() {
		return mContentEdt.getText().toString();
	}
}
