/*
 * Lists the passenger's past jobs fetched from the server and opens a job's detail screen when a
 * row is tapped. getHistoryJobs toggles one of three panels (loading, error, empty) or fills the
 * adapter. The list it receives is kept in historyJobList so the click handler can look up the
 * tapped row by position.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.adapters.HistoryJobAdapter;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.api.constants.JobStatus;
import com.dorletro.taxi.vinataxi.passenger.models.responses.HistoryJob;
import com.dorletro.taxi.vinataxi.passenger.utils.TaxiUtils;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HistoryJobActivity extends BaseActivity {

    private ListView mListView;
    private HistoryJobAdapter adapter;
    /**
     * Null until a non-empty response arrives; it holds the same list the adapter shows, so a list
     * position indexes it directly.
     */
    private List<HistoryJob> historyJobList;
    private LinearLayout mEmptyLl;
    private LinearLayout mErrorLl;
    private TextView mContentErrorTv;
    private LinearLayout mLoadingLl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_job);
        initView();
    }

    /**
     * The adapter is attached before the fetch starts so the response only has to set its list.
     */
    private void initView() {
        (findViewById(R.id.back_img)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mEmptyLl = findViewById(R.id.history_empty_container_ll);
        mErrorLl = findViewById(R.id.error_ll);
        mContentErrorTv = findViewById(R.id.content_error_tv);
        mLoadingLl = findViewById(R.id.loading_ll);
        mListView = findViewById(R.id.history_list_view);
        adapter = new HistoryJobAdapter();
        mListView.setAdapter(adapter);

        getHistoryJobs();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!TaxiUtils.isNetworkConnected(HistoryJobActivity.this)) {
                    showSnackbar(getString(R.string.lost_connection_content));
                    return;
                }

                // Only rows with a positive job id and a status no greater than JobStatus.Finished
                // open the detail screen; other rows ignore taps.
                if (historyJobList.get(position).getJobId() > 0 && historyJobList.get(position).getStatus() <= JobStatus.Finished) {
                    Intent intent = new Intent(HistoryJobActivity.this, JobDetailHistoryActivity.class);
                    intent.putExtra("jobId", historyJobList.get(position).getJobId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows loading and hides the error and empty panels before the request, so each load starts
     * from one visible state.
     */
    private void getHistoryJobs() {
        mLoadingLl.setVisibility(View.VISIBLE);
        mErrorLl.setVisibility(View.GONE);
        mEmptyLl.setVisibility(View.GONE);
        RetrofitAdapter.getApi().getHistoryJobs()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<HistoryJob>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mErrorLl.setVisibility(View.VISIBLE);
                        // The connection is checked when the error arrives to tell a server error
                        // apart from lost connectivity.
                        if (TaxiUtils.isNetworkConnected(HistoryJobActivity.this)) {
                            mContentErrorTv.setText(getString(R.string.error_server));
                        } else {
                            mContentErrorTv.setText(getString(R.string.lost_connection_content));
                        }
                        mLoadingLl.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(List<HistoryJob> response) {
                        // A null or empty list shows the empty panel; the adapter is left
                        // untouched.
                        if (response == null || response.size() <= 0) {
                            mEmptyLl.setVisibility(View.VISIBLE);
                            mLoadingLl.setVisibility(View.GONE);
                        } else {
                            mLoadingLl.setVisibility(View.GONE);
                            // Stored before the adapter is updated so taps on the new rows index a
                            // list of the same size.
                            HistoryJobActivity.this.historyJobList = response;
                            adapter.setList(HistoryJobActivity.this.historyJobList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
