/*
 * Shows promotion codes fetched from the server in a list and lets the passenger pick one for the
 * trip being set up. getPromotionList fetches on a new thread and handles the reply on the main
 * thread, switching among the loading, error, empty and list views; the retry text calls it again.
 * Picking an item writes its code into the app's shared temp job and closes the screen, so the
 * code travels through that job rather than through a result.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.adapters.PromotionListAdapter;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.models.responses.PromotionResponse;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;
import com.dorletro.taxi.vinataxi.passenger.utils.TaxiUtils;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PromotionListActivity extends BaseActivity {
    private LinearLayout mEmptyLl, mErrorLl, mLoadingLl;
    private TextView mContentErrorTv, mRetryTv;
    private ListView mListView;
    private PromotionListAdapter adapter;
    private List<PromotionResponse> promotionList;

    /**
     * Back closes the screen; the retry text on the error panel repeats the fetch.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_img) {
                finish();
            } else if (v.getId() == R.id.reload_tv) {
                getPromotionList();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_list);
        initView();
    }

    private void initView() {
        findViewById(R.id.back_img).setOnClickListener(onClick);
        mEmptyLl = findViewById(R.id.empty_container_ll);
        mErrorLl = findViewById(R.id.error_ll);
        mRetryTv = findViewById(R.id.reload_tv);
        mRetryTv.setOnClickListener(onClick);
        mContentErrorTv = findViewById(R.id.content_error_tv);
        mLoadingLl = findViewById(R.id.loading_ll);
        mListView = findViewById(R.id.promotion_list_view);
        // The adapter reports the code of the tapped promotion. Without a connection the passenger
        // gets a snackbar and stays here; otherwise the code is stored on the temp job before
        // finish returns to the previous screen.
        adapter = new PromotionListAdapter(new PromotionListAdapter.OnCallTaxiClickListener() {
            @Override
            public void onClick(String code) {
                if (!TaxiUtils.isNetworkConnected(PromotionListActivity.this)) {
                    showSnackbar(getString(R.string.lost_connection_content));
                } else {
                    TaxiApp.getInstance().getTempJob().setCode(code);
                    finish();
                }
            }
        });
        mListView.setAdapter(adapter);

        // The first fetch starts only once every view and the adapter exist, since the reply
        // handlers touch them.
        getPromotionList();
    }

    private void getPromotionList() {
        // Each fetch, first or retry, starts from the loading panel with the error and empty
        // panels hidden, so a retry clears an earlier failure message.
        mLoadingLl.setVisibility(View.VISIBLE);
        mErrorLl.setVisibility(View.GONE);
        mEmptyLl.setVisibility(View.GONE);

        RetrofitAdapter.getApi().getPromotionCodeList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<PromotionResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("error: " + e.getMessage());
                        try {
                            mErrorLl.setVisibility(View.VISIBLE);
                            // The message depends on the connection state at the time of failure:
                            // with a connection the fault is taken as the server's, and without
                            // one the passenger is told the connection is lost.
                            if (TaxiUtils.isNetworkConnected(PromotionListActivity.this)) {
                                mContentErrorTv.setText(getString(R.string.error_server));
                            } else {
                                mContentErrorTv.setText(getString(R.string.lost_connection_content));
                            }
                            mLoadingLl.setVisibility(View.GONE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(List<PromotionResponse> promotionResponses) {
                        DebugLog.e(new Gson().toJson(promotionResponses));

                        // A null or empty list counts as no promotions and shows the empty panel;
                        // only a non-empty list replaces the adapter's data and shows the list.
                        if (promotionResponses != null && promotionResponses.size() > 0) {
                            mLoadingLl.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            promotionList = promotionResponses;
                            adapter.setList(promotionList);
                            adapter.notifyDataSetChanged();
                        } else {
                            mEmptyLl.setVisibility(View.VISIBLE);
                            mLoadingLl.setVisibility(View.GONE);
                        }
                    }
                });
    }
}
