/*
 * Lists scheduled rides with from and to addresses, pickup time, an expired label and the vehicle
 * type, and supports a multi-select mode. Whether mSelectedItemsIds is null decides the mode. In
 * normal mode a tap calls listener.onItemClick, while a long tap creates the selection, calls
 * onItemLongClick and selects that row. While selecting, taps and long taps toggle rows, and
 * unselecting the last row clears the selection and calls cancelItemLongClick. Every change calls
 * notifyDataSetChanged so bindData redraws check boxes, backgrounds and margins.
 */
package com.dorletro.taxi.vinataxi.passenger.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.api.constants.VehicleType;
import com.dorletro.taxi.vinataxi.passenger.models.responses.SchedulerResponse;
import com.dorletro.taxi.vinataxi.passenger.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SchedulerJobAdapter extends android.widget.BaseAdapter {
  private List<SchedulerResponse> list;
  private Context mContext;
  /**
   * Keys are list positions, not item ids. A position is present only while it is selected, and
   * get returns false for absent keys.
   */
  private SparseBooleanArray mSelectedItemsIds;
  private Listener listener;

  public SchedulerJobAdapter(Listener listener) {
    this.listener = listener;
  }

  public List<SchedulerResponse> getList() {
    return list;
  }

  public void setList(List<SchedulerResponse> list) {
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
        .inflate(R.layout.layout_item_scheduler_list, viewGroup, false);
      holder = new Holder(view);
      view.setTag(holder);
    } else {
      holder = (Holder) view.getTag();
    }
    bindData(position, holder);
    return view;
  }

  private void bindData(int position, Holder holder) {
    SchedulerResponse response = list.get(position);
    if (response == null) {
      return;
    }
    // Stored for the click listeners, which are attached once per row view and must act on the
    // item the recycled view currently shows.
    holder.position = position;
    // Normal mode hides the check box and restores the clickable background, white card and zero
    // margins, undoing any selection styling a recycled view may carry.
    if (mSelectedItemsIds == null) {
      holder.mDeleteCb.setVisibility(View.GONE);
      holder.mContainerContentLl.setBackgroundResource(R.drawable.bg_grey_item_list_view_click);
      holder.mCardView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
      LinearLayout.LayoutParams containerParam =
        (LinearLayout.LayoutParams) holder.mContainerContentLl.getLayoutParams();
      if (containerParam != null) {
        containerParam.setMargins(0, 0, 0, 0);
        holder.mContainerContentLl.setLayoutParams(containerParam);
      }
    } else {
      // Selection mode makes the check box mirror the selection and gives selected cards the
      // screen background color. The content also gets a right margin of the nav_dp_50 dimension.
      holder.mDeleteCb.setVisibility(View.VISIBLE);
      holder.mDeleteCb.setChecked(mSelectedItemsIds.get(position));
      holder.mContainerContentLl.setBackgroundColor(
        mContext.getResources().getColor(R.color.color_screen_background));
      if (mSelectedItemsIds.get(position)) {
        holder.mCardView.setBackgroundColor(
          mContext.getResources().getColor(R.color.color_screen_background));
      } else {
        holder.mCardView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
      }

      LinearLayout.LayoutParams containerParam =
        (LinearLayout.LayoutParams) holder.mContainerContentLl.getLayoutParams();
      if (containerParam != null) {
        containerParam.setMargins(0, 0, (int) mContext.getResources().getDimension(R.dimen.nav_dp_50),
          0);
        holder.mContainerContentLl.setLayoutParams(containerParam);
      }
    }

    holder.mFromAddressTv.setText(response.getFromAddress());
    // A null or empty destination shows the unknown-address string instead.
    if (TextUtils.isEmpty(response.getToAddress())) {
      holder.mToAddressTv.setText(mContext.getString(R.string.un_know_to_address));
    } else {
      holder.mToAddressTv.setText(response.getToAddress());
    }

    Date date = DateUtils.getDateFromInt2010(response.getTime());
    // Hidden first so a recycled row does not keep it. It is shown only for yesterday and for
    // earlier dates.
    holder.mExpireTv.setVisibility(View.GONE);
    if (date != null) {
      SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
      String hour = sdf.format(date);
      // Today and tomorrow show the hour followed by a day word, for example 08:15 plus the today
      // string.
      if (DateUtils.isToday(date)) {
        holder.mTimeTv.setText(hour + " " + mContext.getString(R.string.to_day));
      } else if (DateUtils.isYesterday(date)) {
        holder.mTimeTv.setText(hour + " " + mContext.getString(R.string.yesterday));
        holder.mExpireTv.setVisibility(View.VISIBLE);
      } else if (DateUtils.isTomorrow(date)) {
        holder.mTimeTv.setText(hour + " " + mContext.getString(R.string.tomorrow));
      } else {
        // Dates outside yesterday to tomorrow show the full date with the year; past ones have
        // expired.
        sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        holder.mTimeTv.setText(sdf.format(date));
        if (date.before(new Date())) {
          holder.mExpireTv.setVisibility(View.VISIBLE);
        }
      }
    }

    // Any vehicle type other than ANY_SEAT or FOUR_SEAT is labeled as seven seats.
    if (response.getVehicleType() == VehicleType.ANY_SEAT) {
      holder.mVehicleTypeTv.setText(mContext.getString(R.string.any));
    } else if (response.getVehicleType() == VehicleType.FOUR_SEAT) {
      holder.mVehicleTypeTv.setText(mContext.getString(R.string.four_seat));
    } else {
      holder.mVehicleTypeTv.setText(mContext.getString(R.string.seven_seat));
    }
  }

  class Holder {
    private LinearLayout mRootViewLl;
    private CheckBox mDeleteCb;
    private LinearLayout mContainerContentLl;
    private CardView mCardView;
    private TextView mTimeTv;
    private TextView mExpireTv;
    private TextView mFromAddressTv;
    private TextView mToAddressTv;
    private TextView mVehicleTypeTv;
    int position;

    public Holder(View view) {
      mRootViewLl = view.findViewById(R.id.root_view);
      mContainerContentLl = view.findViewById(R.id.container_content_ll);
      mCardView = view.findViewById(R.id.card_view);
      mDeleteCb = view.findViewById(R.id.delete_check_box);
      // The check box does not take taps itself; its checked state is set only in bindData from
      // the selection.
      mDeleteCb.setClickable(false);
      mTimeTv = view.findViewById(R.id.time_tv);
      mExpireTv = view.findViewById(R.id.scheduler_expire_tv);
      mFromAddressTv = view.findViewById(R.id.from_address_tv);
      mToAddressTv = view.findViewById(R.id.to_address_tv);
      mVehicleTypeTv = view.findViewById(R.id.vehicle_type_tv);

      mRootViewLl.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          if (mSelectedItemsIds != null) {
            toggleSelection(position);
          } else {
            listener.onItemClick(position);
          }
        }
      });

      mRootViewLl.setOnLongClickListener(new View.OnLongClickListener() {
        // Starting the selection first makes the following toggle select the pressed row.
        // Returning true consumes the long press, so no ordinary click follows it.
        @Override public boolean onLongClick(View view) {
          if (mSelectedItemsIds == null) {
            createSelection();
            listener.onItemLongClick(position);
          }
          toggleSelection(position);
          return true;
        }
      });
    }
  }

  /**
   * Valid only in selection mode, because it reads mSelectedItemsIds.
   */
  public void toggleSelection(int position) {
    selectView(position, !mSelectedItemsIds.get(position));
  }

  /**
   * Leaves selection mode without calling cancelItemLongClick, unlike emptying the selection
   * through selectView.
   */
  public void removeSelection() {
    mSelectedItemsIds = null;
    notifyDataSetChanged();
  }

  public void createSelection() {
    mSelectedItemsIds = new SparseBooleanArray();
    notifyDataSetChanged();
  }

  /**
   * Example: with rows 2 and 5 selected, selectView(5, false) deletes key 5 and leaves a size of
   * 1. A later selectView(2, false) empties the array, so cancelItemLongClick runs and the adapter
   * returns to normal mode.
   */
  public void selectView(int position, boolean value) {
    if (value) {
      mSelectedItemsIds.put(position, value);
    } else {
      mSelectedItemsIds.delete(position);
    }

    if (mSelectedItemsIds.size() == 0) {
      this.listener.cancelItemLongClick();
      mSelectedItemsIds = null;
    }
    notifyDataSetChanged();
  }

  /**
   * Valid only in selection mode, where mSelectedItemsIds is set; getSelectedIds returns null
   * outside it.
   */
  public int getSelectedCount() {
    return mSelectedItemsIds.size();
  }

  public SparseBooleanArray getSelectedIds() {
    return mSelectedItemsIds;
  }

  public interface Listener {
    void onItemLongClick(int position);

    void onItemClick(int position);

    void cancelItemLongClick();
  }
}
