/*
 * Shows a cancel-job dialog where the passenger picks one reason from a radio group, or types a
 * free-text reason when the "other" button is checked. Checking that button reveals and focuses
 * the text field, and any other choice hides it again. On confirm, the handler checks the typed
 * text, closes the dialog and passes the listener a ReasonCancelConstant code plus a readable
 * reason, taken from the typed text or from a string resource. The cancel button only closes the
 * dialog.
 */
package com.dorletro.taxi.vinataxi.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.api.constants.ReasonCancelConstant;

public class CancelJobDialog extends Dialog {
	private Context context;
	private CancelListener listener;
	private RadioGroup mRadioGroup;
	private EditText mReasonEdt;
	private TextView mPositiveBtn;
	private TextView mNegativeBtn;
	private TextInputLayout mReasonInput;

	public CancelJobDialog(Context context, CancelListener listener) {
		super(context, R.style.Theme_Transparent);
		setContentView(R.layout.layout_dialog_cancel_job);
		this.context = context;
		this.listener = listener;
		initView();
	}

	private void initView() {
		mReasonInput = findViewById(R.id.other_input_layout);
		// Starts hidden; the checked-change handler below is the only code here that shows it
		// again.
		mReasonInput.setVisibility(View.GONE);
		mReasonEdt = findViewById(R.id.input_other_reason_edt);
		mRadioGroup = findViewById(R.id.reason_radio_group);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				if (i == R.id.other_reason_rb) {
					mReasonInput.setVisibility(View.VISIBLE);
					mReasonEdt.requestFocus();
				} else {
					mReasonInput.setVisibility(View.GONE);
				}
			}
		});
		mPositiveBtn = findViewById(R.id.positive_btn);
		mPositiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Blocks confirmation with an inline error when "other" is chosen but the field is
				// empty, and the dialog stays open. Whitespace-only text passes, because
				// TextUtils.isEmpty checks only the length.
				if (mRadioGroup.getCheckedRadioButtonId() == R.id.other_reason_rb && TextUtils.isEmpty(mReasonEdt.getText().toString())) {
					mReasonEdt.setError(context.getString(R.string.input_reason));
					return;
				}
				// With a null listener a confirm tap does nothing, not even dismiss. If no radio
				// button is checked, the dialog closes but none of the branches below matches, so
				// the listener is not called.
				if (listener != null) {
					dismiss();
					// reason codes: 1 driver too far, 2 driver not arrived, 3 other pickup, 4 other
					if (mRadioGroup.getCheckedRadioButtonId() == R.id.other_reason_rb) {
						listener.cancelListener(ReasonCancelConstant.OTHER_REASON, mReasonEdt.getText().toString());
					} else if (mRadioGroup.getCheckedRadioButtonId() == R.id.driver_too_far_rb) {
						listener.cancelListener(ReasonCancelConstant.DRIVER_SO_FAR, context.getString(R.string.reason_driver_too_far));
					} else if (mRadioGroup.getCheckedRadioButtonId() == R.id.driver_not_arrive_rb) {
						listener.cancelListener(ReasonCancelConstant.DRIVER_NO_PICKUP, context.getString(R.string.reason_driver_not_arrive));
					} else if (mRadioGroup.getCheckedRadioButtonId() == R.id.other_pickup_rb) {
						listener.cancelListener(ReasonCancelConstant.DRIVER_CALL_ORTHER, context.getString(R.string.reason_other_pickup));
					}
				}
			}
		});

		mNegativeBtn = findViewById(R.id.negative_btn);
		mNegativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	/**
	 * Receives the reason code and its text, and is called only after the dialog has been
	 * dismissed.
	 */
	public interface CancelListener {
		void cancelListener(int reasonId, String reason);
	}
}
