/*
 * Shows notification messages (AdsInfoResponse) as rows with a title and content, with read items
 * on white and unread ones on a yellow background. The caller supplies the list with setList, and
 * getView recycles row views through a Holder kept in the view tag before binding them. A row's
 * delete icon calls deleteNotification with the position last bound into its Holder. That method
 * removes the item from the shared list, refreshes the rows and then asks the server to delete it
 * by id.
 */
package com.dorletro.taxi.vinataxi.passenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.models.requests.DeleteNotificationRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.AdsInfoResponse;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InfoFromVinaAdapter extends android.widget.BaseAdapter {
  private List<AdsInfoResponse> list;
  private Context mContext;

  public void setList(List<AdsInfoResponse> list) {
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
    // The context is read from the parent on every call because the adapter has no constructor to
    // receive one, and bindData needs it for color lookups.
    mContext = viewGroup.getContext();
    Holder holder;
    if (view == null) {
      view = LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.layout_item_info_from_vina, viewGroup, false);
      holder = new Holder(view);
      view.setTag(holder);
    } else {
      holder = (Holder) view.getTag();
    }
    bindData(position, holder);
    return view;
  }

  private void bindData(int position, Holder holder) {
    // Stored in the holder so that the delete click, attached once when the row view is created,
    // acts on whichever item the recycled view currently shows.
    holder.position = position;
    AdsInfoResponse response = list.get(position);
    if (response.isRead()) {
      holder.mContainerll.setBackgroundColor(mContext.getResources().getColor(R.color.white));
    } else {
      holder.mContainerll.setBackgroundColor(mContext.getResources()
        .getColor(R.color.color_yellow_button_press_bg));
    }
    holder.mTitleTv.setText(response.getTitle());
    holder.mContentTv.setText(response.getContent());
  }

  private void deleteNotification(int position) {
    // The id must be read first, because the item leaves the list on the next line.
    String id = list.get(position).getId();
    list.remove(position);
    notifyDataSetChanged();

    // The request runs on a new thread and reports back on the main thread, where its outcome is
    // only written to the debug log; the row is already gone from the list whatever the server
    // answers.
    RetrofitAdapter.getApi()
      .deleteNotification(new DeleteNotificationRequest(id))
      .subscribeOn(Schedulers.newThread())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<Integer>() {
        @Override public void onCompleted() {
        }

        @Override public void onError(Throwable e) {
          DebugLog.e("DeleteNotification Error: " + e.getMessage());
        }

        @Override public void onNext(Integer integer) {
          DebugLog.e("DeleteNotification : " + integer);
        }
      });
  }

  class Holder {
    private RelativeLayout mContainerll;
    private TextView mTitleTv;
    private TextView mContentTv;
    private int position;

    public Holder(View view) {
      mContainerll = view.findViewById(R.id.container_content);
      mTitleTv = view.findViewById(R.id.title_tv);
      mContentTv = view.findViewById(R.id.content_tv);

      View deleteView = view.findViewById(R.id.delete_img);
      deleteView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          deleteNotification(position);
        }
      });
    }
  }
}
