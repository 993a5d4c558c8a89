/*
 * Shows the user's promotion codes, each row with a fixed title, the code, its expiry and a button
 * to book a vehicle with that code. The listener given to the constructor receives the code when a
 * row's button is pressed, and setList supplies the items. getView recycles rows through a Holder
 * in the view tag. bindData records the row position in that Holder, so the button, wired once per
 * view, reads the current row's code.
 */
package com.dorletro.taxi.vinataxi.passenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.models.responses.PromotionResponse;
import com.dorletro.taxi.vinataxi.passenger.utils.DateUtils;

import java.util.List;

public class PromotionListAdapter extends BaseAdapter {
  private List<PromotionResponse> list;
  private Context mContext;
  private OnCallTaxiClickListener listener;

  public PromotionListAdapter(OnCallTaxiClickListener listener) {
    this.listener = listener;
  }

  public void setList(List<PromotionResponse> list) {
    this.list = list;
  }

  @Override
  public int getCount() {
    return list == null ? 0 : list.size();
  }

  @Override
  public Object getItem(int i) {
    return list == null ? null : list.get(i);
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public View getView(int position, View view, ViewGroup viewGroup) {
    mContext = viewGroup.getContext();
    Holder holder;
    if (view == null) {
      view = LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.layout_promotion_list_item, viewGroup, false);
      holder = new Holder(view);
      view.setTag(holder);
    } else {
      holder = (Holder) view.getTag();
    }
    bindData(position, holder);
    return view;
  }

  private void bindData(int positionSelect, Holder holder) {
    PromotionResponse response = list.get(positionSelect);
    if (response == null) {
      return;
    }
    holder.positionSelect = positionSelect;
    // The title is the same promotion-code string on every row; only the code and the expiry
    // change.
    holder.mTitleTv.setText(mContext.getString(R.string.menu_promotion_code));
    holder.mCodeTv.setText(response.getCode());

    // DateUtils converts getToTime and formats it with the pattern dd/MM, so only day and month
    // are shown and the year is dropped.
    String expire = DateUtils.getDateByFormat(response.getToTime(), "dd/MM");
    holder.mTimeTv.setText(expire);
  }

  class Holder {
    private TextView mTitleTv;
    private TextView mCodeTv;
    private TextView mTimeTv;
    private TextView mBookVehicleTv;
    int positionSelect;

    public Holder(View view) {
      mTitleTv = view.findViewById(R.id.title_tv);
      mCodeTv = view.findViewById(R.id.promotion_code_tv);
      mTimeTv = view.findViewById(R.id.time_expire_tv);
      mBookVehicleTv = view.findViewById(R.id.book_vehicle_tv);
      mBookVehicleTv.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          // The constructor accepts any listener, including null, and in that case the press is
          // ignored.
          if (listener != null) {
            listener.onClick(list.get(positionSelect).getCode());
          }
        }
      });
    }
  }

  /**
   * Callback for the book button, which receives the promotion code of the pressed row.
   */
  public interface OnCallTaxiClickListener {
    void onClick(String promotionCode);
  }
}
