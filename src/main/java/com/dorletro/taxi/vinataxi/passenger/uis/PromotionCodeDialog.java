/*
 * Shows a spinner of promotion codes that starts with one placeholder entry and is filled from the
 * promotion code list fetched over the API. It reports the spinner's current item to an optional
 * listener when the positive button is pressed. Construction builds the placeholder list, wires
 * both buttons and starts the request at once. The response arrives on the main thread, is
 * appended after the placeholder and is used to preselect the entry whose code equals the code
 * passed in. Either button dismisses the dialog.
 */
package com.dorletro.taxi.vinataxi.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.adapters.PromotionSpinnerAdapter;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.models.responses.PromotionResponse;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PromotionCodeDialog extends Dialog {
    private Context context;
    private PromotionSelectListener listener;
    private Spinner mSpinner;
    /**
     * Code to preselect once the list arrives; null or empty leaves the placeholder selected.
     */
    private String promotionSelect;
    private List<PromotionResponse> promotionList;
    private PromotionSpinnerAdapter adapter;

    /**
     * Without a listener the positive button only dismisses the dialog.
     */
    public PromotionCodeDialog(Context context, String code) {
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.layout_promotion_code_dialog);
        this.context = context;

        this.promotionSelect = code;
        initView();
    }

    public PromotionCodeDialog(Context context, String code, PromotionSelectListener listener) {
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.layout_promotion_code_dialog);
        this.context = context;
        this.listener = listener;
        this.promotionSelect = code;
        initView();
    }

    private void initView() {
        adapter = new PromotionSpinnerAdapter();
        promotionList = new ArrayList<>();
        // The placeholder with id -1 always sits at index 0, so fetched entries start at index 1,
        // and a positive click with nothing chosen hands this placeholder to the listener.
        PromotionResponse pro = new PromotionResponse();
        pro.setId(-1);
        pro.setCode(context.getString(R.string.choose_promotion));
        promotionList.add(pro);
        adapter.setList(promotionList);
        mSpinner = findViewById(R.id.promotion_spinner);
        mSpinner.setAdapter(adapter);
        findViewById(R.id.positive_btn).setOnClickListener(onClick);
        findViewById(R.id.negative_btn).setOnClickListener(onClick);
        loadPromotionCode();

    }

    private void loadPromotionCode() {
        // The request runs on a new thread and its result is observed on the main thread, because
        // onNext touches the adapter and the spinner.
        RetrofitAdapter.getApi().getPromotionCodeList().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<PromotionResponse>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    DebugLog.e("onError: " + e.getMessage());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(List<PromotionResponse> list) {
                // An empty or null list leaves the spinner unchanged and skips preselection.
                if (list != null && list.size() > 0) {
                    promotionList.addAll(list);
                    adapter.setList(promotionList);
                    adapter.notifyDataSetChanged();
                    findPositionSelected();
                }
            }
        });

    }

    private void findPositionSelected() {
        if (!TextUtils.isEmpty(promotionSelect)) {
            // Every entry is scanned, so when several share the code the last one stays selected;
            // for code "A" in [placeholder, A, B, A] index 3 is chosen.
            for (int i = 0; i < promotionList.size(); i++) {
                if (promotionSelect.equals(promotionList.get(i).getCode())) {
                    mSpinner.setSelection(i);
                }
            }
        }
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog is dismissed before the listener runs, for both buttons; only the
            // positive button reports the selection.
            dismiss();
            if (view.getId() == R.id.positive_btn) {
                if (listener != null)
                    listener.itemSelect((PromotionResponse) mSpinner.getSelectedItem());
            }
        }
    };

    public interface PromotionSelectListener {
        public void itemSelect(PromotionResponse promotion);
    }
}
