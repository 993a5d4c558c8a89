/*
 * Lists Google Places autocomplete predictions in the shared two-line address row, with the
 * primary text on the first line and the secondary text on the second. setmResultList supplies the
 * list, and getView recycles rows through a Holder in the view tag. bindData then fills each row.
 */
package com.dorletro.taxi.vinataxi.passenger.adapters;

import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.dorletro.taxi.vinataxi.passenger.R;

import java.util.ArrayList;

public class PlaceAutocompleteAdapter extends android.widget.BaseAdapter {

  /**
   * A single bold span is shared by every row; the Places library applies it to the parts of each
   * text that match the user's query.
   */
  private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
  private ArrayList<AutocompletePrediction> mResultList;

  public void setmResultList(ArrayList<AutocompletePrediction> mResultList) {
    this.mResultList = mResultList;
  }

  @Override
  public int getCount() {
    return mResultList == null ? 0 : mResultList.size();
  }

  @Override
  public AutocompletePrediction getItem(int i) {
    // Returns null when no list has been set; in that case getCount is 0, so no rows are
    // requested.
    return mResultList == null ? null : mResultList.get(i);
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public View getView(int position, View view, ViewGroup viewGroup) {
    Holder holder;
    if (view == null) {
      view = LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.layout_item_address_list, viewGroup, false);
      holder = new Holder(view);
      view.setTag(holder);
    } else {
      holder = (Holder) view.getTag();
    }
    bindData(position, holder);
    return view;
  }

  private void bindData(int position, Holder holder) {
    AutocompletePrediction item = getItem(position);
    // A null prediction is skipped and leaves the row's texts as they were.
    if (item != null) {
      holder.mNameTv.setText(item.getPrimaryText(STYLE_BOLD));
      holder.mAddressTv.setText(item.getSecondaryText(STYLE_BOLD));
    }
  }

  class Holder {
    private TextView mNameTv;
    private TextView mAddressTv;

    public Holder(View view) {
      mNameTv = view.findViewById(R.id.name_tv);
      mAddressTv = view.findViewById(R.id.address_tv);
    }
  }
}
