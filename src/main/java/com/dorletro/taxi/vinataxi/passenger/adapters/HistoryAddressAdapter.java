/*
 * ListView adapter for past addresses, where each row shows a bold name line and an address line
 * from a HistoryAddressResponse. getView inflates a row or reuses one through the Holder kept in
 * its tag, then bindData chooses the texts. The list is set from outside, and a null list reads as
 * empty. setList does not call notifyDataSetChanged, so the list view refreshes only when that is
 * called elsewhere.
 */
package com.dorletro.taxi.vinataxi.passenger.adapters;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.models.responses.HistoryAddressResponse;

import java.util.List;

public class HistoryAddressAdapter extends BaseAdapter {
    private List<HistoryAddressResponse> list;

    public List<HistoryAddressResponse> getList() {
        return list;
    }

    public void setList(List<HistoryAddressResponse> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Nullable
    @Override
    public HistoryAddressResponse getItem(int i) {
        // Null only when there is no list; i must be below getCount.
        return list == null ? null : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @NonNull
    @Override
    public View getView(int i, @Nullable View view, @NonNull ViewGroup viewGroup) {
        Holder holder;
        // A recycled view already carries its Holder in the tag, so findViewById runs only for
        // newly inflated rows.
        if(view == null){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_item_address_list, viewGroup, false);
            holder  = new Holder(view);
            view.setTag(holder);
        }else{
            holder = (Holder) view.getTag();
        }
        bindData(i, holder);
        return view;
    }

    private void bindData(int i, Holder holder) {
        HistoryAddressResponse item = getItem(i);
        if(item == null){
            return;
        }
        // Bold is set again on each bind, so recycled rows stay bold.
        holder.mNameTv.setTypeface(holder.mNameTv.getTypeface(), Typeface.BOLD);
        if(TextUtils.isEmpty(item.getName())){
            // Without a name, split the address at the first comma into name and rest
            int pos = item.getAddress().indexOf(",");
            // pos > 0 skips a comma in first place; for example, "A,B" gives name "A" and address
            // "B", while an address with no comma fills both lines with the whole text.
            if(pos > 0){
                holder.mNameTv.setText(item.getAddress().substring(0, pos));
                holder.mAddressTv.setText(item.getAddress().substring(pos + 1));
            }else{
                holder.mNameTv.setText(item.getAddress());
                holder.mAddressTv.setText(item.getAddress());
            }
        }else {
            holder.mNameTv.setText(item.getName());
            holder.mAddressTv.setText(item.getAddress());
        }
    }

    class Holder{
        private TextView mNameTv;
        private TextView mAddressTv;
        public Holder(View view){
            mNameTv = view.findViewById(R.id.name_tv);
            mAddressTv = view.findViewById(R.id.address_tv);
        }
    }
}
