/*
 * Shows promotion codes as one line of text per row. setList supplies the items and getList hands
 * back that same list. getView recycles rows through a Holder stored in the view tag.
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

import java.util.List;

public class PromotionSpinnerAdapter extends BaseAdapter {

  private List<PromotionResponse> list;
  private Context context;

  public List<PromotionResponse> getList() {
    return list;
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
    context = viewGroup.getContext();
    Holder holder;
    if (view == null) {
      view = LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.layout_item_promotion_code_list, viewGroup, false);
      holder = new Holder(view);
      view.setTag(holder);
    } else {
      holder = (Holder) view.getTag();
    }
    bindData(position, holder);
    return view;
  }

  private void bindData(int position, Holder holder) {
    // Only the code is displayed. A list is always present here, because getCount returns 0
    // without one and then no row is requested.
    holder.mPromotionTv.setText(list.get(position).getCode());
  }

  class Holder {
    private TextView mPromotionTv;

    public Holder(View view) {
      mPromotionTv = view.findViewById(R.id.promotion_code_tv);
    }
  }
}
