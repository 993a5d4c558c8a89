/*
 * Lists the passenger's scheduled trips and lets them open one or delete a selection.
 * loadSchedulers runs on every onResume, so the list is fetched again after returning from the
 * detail screen, and it swaps among the loading, error, empty and list panels. Long-press
 * selection is held in the adapter; a null result from getSelectedIds means no selection mode, and
 * back either leaves the screen or clears the selection. Deleting sends the selected ids as one
 * comma-separated string, and on success the rows are removed locally rather than fetched again.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.adapters.SchedulerJobAdapter;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.models.requests.RemoveSchedulerRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.SchedulerResponse;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;
import com.dorletro.taxi.vinataxi.passenger.utils.TaxiUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SchedulerJobActivity extends BaseActivity {

    private LinearLayout mEmptyLl, mErrorLl, mLoadingLl;
    private TextView mContentErrorTv, mReloadTv, mDeleteTv;
    private ListView mListView;
    private RelativeLayout mRootView;

    private SchedulerJobAdapter adapter;
    /**
     * Holds the last non-empty list from the server; adapter positions index into it, so it has to
     * match what the adapter shows.
     */
    private List<SchedulerResponse> schedulers;
    /**
     * Kept so onDestroy can unsubscribe a list fetch that is still running.
     */
    private Subscription loadSubscription;

    SchedulerJobAdapter.Listener listener = new SchedulerJobAdapter.Listener() {
        @Override
        public void onItemClick(int position) {
            // Without a connection only a snackbar is shown; otherwise the row's schedule id is
            // passed under the "id" extra that SchedulerJobDetailActivity reads.
            if (!TaxiUtils.isNetworkConnected(SchedulerJobActivity.this)) {
                showSnackbar(getString(R.string.lost_connection_content));
            } else {
                //show scheduler detail
                Intent intent = new Intent(SchedulerJobActivity.this, SchedulerJobDetailActivity.class);
                intent.putExtra("id", schedulers.get(position).getId());
                startActivity(intent);
            }
        }

        @Override
        public void onItemLongClick(int position) {
            // The delete action is shown while the adapter reports a selection and hidden again
            // when it cancels one.
            mDeleteTv.setVisibility(View.VISIBLE);
        }

        @Override
        public void cancelItemLongClick() {
            mDeleteTv.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_img) {
                // Back in selection mode clears the selection and hides delete instead of leaving,
                // as onBackPressed does.
                if (adapter.getSelectedIds() == null) {
                    finish();
                } else {
                    adapter.removeSelection();
                    mDeleteTv.setVisibility(View.GONE);
                }
            } else if (v.getId() == R.id.delete_scheduler_tv) {
                // Delete does nothing unless at least one row is selected.
                if (adapter.getSelectedIds() != null && adapter.getSelectedIds().size() > 0) {
                    removeSchedule();
                }
            } else if (v.getId() == R.id.reload_tv) {
                loadSchedulers();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scheduler_job);
        initView();
    }

    private void initView() {
        mRootView = findViewById(R.id.root_view);
        findViewById(R.id.back_img).setOnClickListener(onClick);
        mDeleteTv = findViewById(R.id.delete_scheduler_tv);
        mDeleteTv.setOnClickListener(onClick);
        mDeleteTv.setVisibility(View.GONE);
        mLoadingLl = findViewById(R.id.loading_ll);
        mLoadingLl.setVisibility(View.VISIBLE);
        mEmptyLl = findViewById(R.id.empty_container_ll);
        mEmptyLl.setVisibility(View.GONE);
        mReloadTv = findViewById(R.id.reload_tv);
        mReloadTv.setOnClickListener(onClick);
        mErrorLl = findViewById(R.id.error_ll);
        mErrorLl.setVisibility(View.GONE);
        mContentErrorTv = findViewById(R.id.content_error_tv);
        mListView = findViewById(R.id.scheduler_list_view);
        mListView.setVisibility(View.GONE);
        adapter = new SchedulerJobAdapter(listener);
        mListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadSchedulers();
    }

    private void loadSchedulers() {
        // Loading is shown and the other panels hidden before each fetch, whether it comes from
        // onResume or the retry text.
        mLoadingLl.setVisibility(View.VISIBLE);
        mErrorLl.setVisibility(View.GONE);
        mEmptyLl.setVisibility(View.GONE);

        loadSubscription = RetrofitAdapter.getApi().getScheduleList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SchedulerResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mLoadingLl.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                        mErrorLl.setVisibility(View.VISIBLE);
                        // With a connection the failure is shown as a server error, and without
                        // one as a lost connection.
                        if (TaxiUtils.isNetworkConnected(SchedulerJobActivity.this)) {
                            mContentErrorTv.setText(getString(R.string.error_server));
                        } else {
                            mContentErrorTv.setText(getString(R.string.lost_connection_content));
                        }

                        DebugLog.e("load Error: " + e.getMessage());
                    }

                    @Override
                    public void onNext(List<SchedulerResponse> responses) {
                        // A null or empty reply shows the empty panel and leaves schedulers
                        // unchanged.
                        if (responses != null && responses.size() > 0) {
                            mLoadingLl.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            schedulers = responses;
                            adapter.setList(schedulers);
                            adapter.notifyDataSetChanged();
                        } else {
                            mLoadingLl.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
                            mEmptyLl.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    public void removeSchedule() {
        if (!TaxiUtils.isNetworkConnected(this)) {
            showSnackbar(getString(R.string.lost_connection_content));
            return;
        }

        // Disabled while the request runs so a second tap cannot send the same ids again; every
        // reply path turns it back on.
        mDeleteTv.setEnabled(false);

        // Each selected key is a row position in schedulers, and that row's schedule id is
        // appended with commas between. Example: positions 0 and 2 holding ids 11 and 15 give
        // "11,15".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < adapter.getSelectedIds().size(); i++) {
            if (buffer.length() == 0) {
                buffer.append(schedulers.get(adapter.getSelectedIds().keyAt(i)).getId());
            } else {
                buffer.append(",");
                buffer.append(schedulers.get(adapter.getSelectedIds().keyAt(i)).getId());
            }
        }

        RetrofitAdapter.getApi().cancelSchedule(new RemoveSchedulerRequest(buffer.toString()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("error: " + e.getMessage());
                        mDeleteTv.setEnabled(true);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // The server answers 1 for a successful delete; any other number keeps the
                        // rows and the selection and shows the failure snackbar.
                        if (integer == 1) {
                            mDeleteTv.setVisibility(View.GONE);
                            mDeleteTv.setEnabled(true);
                            // Runs while the selection still holds the deleted positions;
                            // refreshListAfterDelete clears it at its end.
                            refreshListAfterDelete();
                            showSnackbar(getString(R.string.delete_schedule_success));

                        } else {
                            mDeleteTv.setEnabled(true);
                            showSnackbar(getString(R.string.delete_scheduler_fail));
                        }
                    }
                });
    }

    private void refreshListAfterDelete() {
        // Ids are gathered before any row is removed, because each removal shifts later positions.
        // Example: removing position 0 from ids 11, 13, 15 moves id 15 from position 2 to 1.
        ArrayList<Integer> listId = new ArrayList<>();
        for (int i = 0; i < adapter.getSelectedIds().size(); i++) {
            listId.add(schedulers.get(adapter.getSelectedIds().keyAt(i)).getId());
        }

        for (int id : listId) {
            // Each id is searched for anew, and only its first match is removed.
            for (int i = 0; i < schedulers.size(); i++) {
                if (schedulers.get(i).getId() == id) {
                    schedulers.remove(i);
                    break;
                }
            }
        }

        // When nothing remains, the empty panel replaces the list.
        if (schedulers.size() == 0) {
            mListView.setVisibility(View.GONE);
            mEmptyLl.setVisibility(View.VISIBLE);
        } else {
            adapter.setList(schedulers);
        }

        adapter.removeSelection();
    }

    @Override
    protected void onDestroy() {
        // Only the latest list fetch is tracked; unsubscribing stops its reply from reaching the
        // views after destroy.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back icon: leave only when there is no selection.
        if (adapter.getSelectedIds() == null) {
            super.onBackPressed();
        } else {
            adapter.removeSelection();
            mDeleteTv.setVisibility(View.GONE);
        }
    }
}
