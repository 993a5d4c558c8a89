/*
 * ListView adapter for the passenger's trip history, one row per HistoryJob with pickup and
 * drop-off address, a status marker and the call time. getView inflates or reuses a row, stores
 * the parent's Context in mContext, and then bindData fills the Holder. Because bindData reads
 * mContext, it works only after getView has set it. Empty addresses show the un_know string, and
 * statuses above JobStatus.Finished show the status text with a different bar color. Call times
 * show hour and minute with a today or yesterday label, or with the full date otherwise.
 */
package com.dorletro.taxi.vinataxi.passenger.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.api.constants.JobStatus;
import com.dorletro.taxi.vinataxi.passenger.models.responses.HistoryJob;
import com.dorletro.taxi.vinataxi.passenger.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryJobAdapter extends BaseAdapter {
    private List<HistoryJob> list;
    /**
     * Taken from the parent on each getView call and used by bindData for strings and colors.
     */
    private Context mContext;

    public List<HistoryJob> getList() {
        return list;
    }

    public void setList(List<HistoryJob> list) {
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
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        mContext = viewGroup.getContext();
        Holder holder;
        if(view == null){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_item_history_job_list, viewGroup, false);
            holder  = new Holder(view);
            view.setTag(holder);
        }else{
            holder = (Holder) view.getTag();
        }
        bindData(i, holder);
        return view;
    }

    private void bindData(int i, Holder holder) {
        // Reads the list directly, so it needs a non-null list; getView is only asked for rows
        // below getCount, which is 0 when the list is null.
        HistoryJob item = list.get(i);
        if(item == null){
            return;
        }
        if(TextUtils.isEmpty(item.getFromAddress())){
            holder.mFromAddressTv.setText(mContext.getString(R.string.un_know));
        }else{
            holder.mFromAddressTv.setText(item.getFromAddress());
        }

        if(TextUtils.isEmpty(item.getToAddress())){
            holder.mToAddressTv.setText(mContext.getString(R.string.un_know));
        }else{
            holder.mToAddressTv.setText(item.getToAddress());
        }

        // Relies on the numeric order of JobStatus values: a status greater than Finished shows
        // the status text and colors the bar, while lower values hide the text.
        if(item.getStatus() > JobStatus.Finished){
            holder.mStatusTv.setVisibility(View.VISIBLE);
            holder.mStatusView.setBackgroundColor(mContext.getResources().getColor(R.color.color_status_history_text));

        }else{
            holder.mStatusTv.setVisibility(View.GONE);
            holder.mStatusView.setBackgroundColor(mContext.getResources().getColor(R.color.color_screen_status_history));
        }

        // When the converted date is null, the time text is cleared.
        Date date = DateUtils.getDateFromInt2010(item.getCallTime());
        if(date != null) {
            // A new formatter per row, using the device's default locale and time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            String time = simpleDateFormat.format(date);

            // Today and yesterday show the time followed by a label string; older dates show the
            // time then day/month/year.
            if (DateUtils.isToday(date)) {
                holder.mTimeTv.setText(time + " " + mContext.getString(R.string.to_day));
            } else if (DateUtils.isYesterday(date)) {
                holder.mTimeTv.setText(time + " " + mContext.getString(R.string.yesterday));
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy");
                holder.mTimeTv.setText(dateFormat.format(date));
            }
        } else {
            holder.mTimeTv.setText("");
        }
    }

    class Holder{
        /**
         * Fields are package-visible so bindData in the outer class can set them directly.
         */
        TextView mFromAddressTv;
        TextView mToAddressTv;
        TextView mStatusTv;
        TextView mTimeTv;
        View mStatusView;
        public Holder(View view){
            mTimeTv = view.findViewById(R.id.time_tv);
            mStatusTv = view.findViewById(R.id.status_tv);
            mFromAddressTv = view.findViewById(R.id.from_address_tv);
            mToAddressTv = view.findViewById(R.id.to_address_tv);
            mStatusView = view.findViewById(R.id.status_view);
        }
    }
}
