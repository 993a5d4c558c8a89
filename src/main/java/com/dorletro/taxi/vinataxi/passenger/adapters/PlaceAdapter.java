/*
 * Lists map search results (Feature) as two-line address rows, with the name line in bold.
 * setmResultList replaces the backing list, and getView recycles rows through a Holder in the view
 * tag. bindData then fills each row from getItem.
 */
package com.dorletro.taxi.vinataxi.passenger.adapters;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.models.map.Feature;

import java.util.ArrayList;

public class PlaceAdapter extends android.widget.BaseAdapter {

  private ArrayList<Feature> mResultList;

  public void setmResultList(ArrayList<Feature> mResultList) {
    this.mResultList = mResultList;
  }

  @Override
  public int getCount() {
    return mResultList == null ? 0 : mResultList.size();
  }

  @Override
  public Feature getItem(int i) {
    // Returns null when no list has been set; an index outside the list throws from List.get.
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
    Feature feature = getItem(position);
    // Bold is applied on every bind, starting from the view's current typeface, so a recycled row
    // always ends up bold.
    holder.mNameTv.setTypeface(holder.mNameTv.getTypeface(), Typeface.BOLD);
    // Text is set only when the feature has a non-empty name, else both lines are cleared. The
    // label fills the first line and admin the second.
    if (!TextUtils.isEmpty(feature.getName())) {
      holder.mNameTv.setText(feature.getLabel());
      holder.mAddressTv.setText(feature.getAdmin());
    } else {
      holder.mNameTv.setText("");
      holder.mAddressTv.setText("");
    }
  }

  class Holder {
    private TextView mNameTv;
    private TextView mAddressTv;

    public Holder(View view) {
      mNameTv = view.findViewById(R.id.name_tv);
      mAddressTv = view.findViewById(R.id.address_tv);
      // The shared address row layout contains a favorite area, which this list hides once for
      // each newly inflated row.
      View favoriteContainer = view.findViewById(R.id.favorite_container_ll);
      favoriteContainer.setVisibility(View.GONE);
    }
  }
}
