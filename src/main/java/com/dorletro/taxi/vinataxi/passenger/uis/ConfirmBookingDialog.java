/*
 * Shows a booking summary for the passenger to confirm: the from and to addresses of the temporary
 * job held by TaxiApp, the fare, the promotion discount, the amount to pay and an optional
 * scheduled time. A price of 0 stands for taximeter pricing, so the fare fields show the taximeter
 * label and the promotion is shown as its terms rather than as a computed value. For a fixed
 * price, getPromotionMoney turns the promotion into a discount that is shown and subtracted from
 * the price. Confirming closes the dialog and then calls the listener; cancelling only closes it.
 */
package com.dorletro.taxi.vinataxi.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;
import com.dorletro.taxi.vinataxi.passenger.models.responses.PromotionResponse;
import com.dorletro.taxi.vinataxi.passenger.utils.DateUtils;
import com.dorletro.taxi.vinataxi.passenger.utils.TaxiUtils;

public class ConfirmBookingDialog extends Dialog {
	private Context context;
	private OnBookingListener listener;

	public ConfirmBookingDialog(Context context, int price, double distance, long time, PromotionResponse promotionResponse, OnBookingListener listener) {
		super(context, R.style.Theme_Transparent);
		setContentView(R.layout.layout_confirm_booking_dialog);
		this.context = context;
		this.listener = listener;
		initView(price, distance, time, promotionResponse);
	}

	private void initView(int price, double distance, long time, PromotionResponse promotionResponse) {
		findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		findViewById(R.id.positive_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismisses before calling onBooking, so the listener runs with the dialog already
				// closed.
				dismiss();
				listener.onBooking();
			}
		});

		((TextView)findViewById(R.id.company_name_tv)).setText(Html.fromHtml(context.getString(R.string.confirm_booking, "Example Cab")));
		((TextView)findViewById(R.id.from_address_tv)).setText(TaxiApp.getInstance().getTempJob().getFromAddress());
		((TextView)findViewById(R.id.to_address_tv)).setText(TaxiApp.getInstance().getTempJob().getToAddress());
		// The addresses above come from the shared temporary job, so that job must already hold
		// this booking when the dialog is built. A zero price means no fixed fare, so distance,
		// total and payable all show the taximeter label. Otherwise, for example, price 150000
		// with 10% capped at 10000 gives a discount of 10000, a total of 150000 and a payable
		// amount of 140000, and the distance is shown as its double value followed by km.
		if(price == 0) {
			((TextView)findViewById(R.id.distance_tv)).setText(context.getString(R.string.taximeter));
			((TextView)findViewById(R.id.total_money_tv)).setText(context.getString(R.string.taximeter));
			((TextView)findViewById(R.id.real_money_tv)).setText(context.getString(R.string.taximeter));
			if(promotionResponse != null) {
				// A percentage promotion shows the percent, the max label and the cap amount. A
				// flat promotion shows only its amount, and a missing promotion shows 0.
				if(promotionResponse.getPercent() > 0) {
					((TextView)findViewById(R.id.promotion_amount_tv)).setText(promotionResponse.getPercent() + "% - " + context.getString(R.string.max) + " "
							+ TaxiUtils.formatIntegerNumber(promotionResponse.getAmount()) + context.getString(R.string.d));
				} else {
					((TextView)findViewById(R.id.promotion_amount_tv)).setText(TaxiUtils.formatIntegerNumber(promotionResponse.getAmount())
							+ context.getString(R.string.d));
				}
			} else {
				((TextView)findViewById(R.id.promotion_amount_tv)).setText("0" + context.getString(R.string.d));
			}
		} else {
			((TextView)findViewById(R.id.promotion_amount_tv)).setText(TaxiUtils.formatIntegerNumber(getPromotionMoney(promotionResponse, price)) + context
					.getString(R.string.d));
			((TextView)findViewById(R.id.total_money_tv)).setText(TaxiUtils.formatIntegerNumber(price) + context.getString(R.string.d));
			((TextView)findViewById(R.id.real_money_tv)).setText(TaxiUtils
					.formatIntegerNumber(price - getPromotionMoney(promotionResponse, price)) + context.getString(R.string.d));
			((TextView)findViewById(R.id.distance_tv)).setText(distance + "km");
		}
		LinearLayout mTimeContainerLl = findViewById(R.id.time_container_ll);
		// Only a positive time shows the scheduled-time row, formatted as HH:mm dd/MM/yyyy; 0 or
		// less hides the row.
		if (time > 0) {
			mTimeContainerLl.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.time_tv)).setText(DateUtils.getDateString(time, "HH:mm dd/MM/yyyy"));
		} else {
			mTimeContainerLl.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses integer percent with amount as the cap. Example: 150000 at 10% gives 15000, capped at
	 * 10000 returns 10000. A percent of 0, or a result that floors to 0 (e.g. 5 at 10%), returns
	 * the full amount as a flat discount. The discount never exceeds money.
	 */
	int getPromotionMoney(PromotionResponse promotionResponse, int money) {
		// A missing promotion gives no discount.
		if (promotionResponse == null) return 0;
		// Integer division truncates, so 12345 at 10% gives 1234 rather than 1234.5.
		int promotionMoney = money * promotionResponse.getPercent() / 100;
		return Math.min(money, promotionMoney == 0 || promotionMoney > promotionResponse.getAmount() ? promotionResponse.getAmount() : promotionMoney);
	}

	/**
	 * Notified once the passenger confirms, after the dialog has been dismissed.
	 */
	public interface OnBookingListener {
		void onBooking();
	}
}
