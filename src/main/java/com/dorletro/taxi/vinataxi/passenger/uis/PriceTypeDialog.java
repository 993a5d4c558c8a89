/*
 * Lets the passenger choose between taximeter and fixed-price fares. When isShowRule is set, it
 * shows an explanatory text, disables the group's second child and locks the choice to taximeter,
 * and confirming then only closes the dialog. Otherwise the current priceType is preselected, and
 * confirming reports the choice to the listener as a localized label string rather than as a
 * PriceType code.
 */
package com.dorletro.taxi.vinataxi.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.api.constants.PriceType;

public class PriceTypeDialog extends Dialog {
	private Context mContext;
	private boolean isShowRule;
	private ChoosePriceListener listener;
	private int priceType;

	public PriceTypeDialog(Context context, boolean isShowRule, int priceType, ChoosePriceListener listener) {
		super(context, R.style.Theme_Transparent);
		setContentView(R.layout.layout_price_type_dialog);
		this.mContext = context;
		this.isShowRule = isShowRule;
		this.priceType = priceType;
		this.listener = listener;
		initView();
	}

	private void initView() {
		TextView contentTv = findViewById(R.id.content_price_type);
		// Final so that the confirm handler below can read the checked id.
		final RadioGroup mRadioGroup = findViewById(R.id.radio_group);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {

			}
		});
		if (isShowRule) {
			contentTv.setVisibility(View.VISIBLE);
			mRadioGroup.getChildAt(1).setEnabled(false);
			mRadioGroup.check(R.id.taximeter_rb);
		} else {
			contentTv.setVisibility(View.GONE);
			mRadioGroup.getChildAt(1).setEnabled(true);
			// Any priceType other than PRICE_TAXIMETER preselects the fixed-price button.
			if (priceType == PriceType.PRICE_TAXIMETER) {
				mRadioGroup.check(R.id.taximeter_rb);
			} else {
				mRadioGroup.check(R.id.price_fix_rb);
			}
		}
		findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		findViewById(R.id.positive_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				// The dialog is dismissed in every case. The listener is skipped when the rule
				// text is shown or when no listener was given.
				if (listener != null && !isShowRule) {
					if (mRadioGroup.getCheckedRadioButtonId() == R.id.taximeter_rb) {
						listener.onChoosePriceType(mContext.getString(R.string.price_taximeter));
					} else {
						listener.onChoosePriceType(mContext.getString(R.string.price_fix));
					}
				}
			}
		});
	}

	public interface ChoosePriceListener {
		void onChoosePriceType(String priceType);
	}
}
