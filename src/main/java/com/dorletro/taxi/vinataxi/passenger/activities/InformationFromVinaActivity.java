/*
 * Lists notifications fetched from the server and opens the tapped one's URL in
 * InformationDetailFromVinaActivity. The list reloads on every resume, and a tap also sends a read
 * request for that item. When no other unread item remains, it clears the "is_new_info_from_vina"
 * preference. If the activity was opened with the "OPEN_ACTIVITY" action, back goes to
 * startMainActivity instead of just finishing.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.adapters.InfoFromVinaAdapter;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.models.requests.GetNotificationRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.ReadNotifyRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.AdsInfoResponse;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;
import com.dorletro.taxi.vinataxi.passenger.utils.TaxiUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InformationFromVinaActivity extends BaseActivity {

    /**
     * True when the intent action was "OPEN_ACTIVITY"; both the back arrow and the system back key
     * check it.
     */
    private boolean isFireBaseNotify;
    private ListView mListView;
    private InfoFromVinaAdapter adapter;
    private List<AdsInfoResponse> notifyList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_from_vina);

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFireBaseNotify) {
                    startMainActivity();
                } else {
                    finish();
                }
            }
        });

        isFireBaseNotify = "OPEN_ACTIVITY".equals(getIntent().getAction());
        mListView = findViewById(R.id.info_list_view);
        adapter = new InfoFromVinaAdapter();
        // The adapter gets an empty list first, so it has a non-null list before the first load.
        notifyList = new ArrayList<>();
        adapter.setList(notifyList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdsInfoResponse adsInfoResponse = notifyList.get(position);
                // The read request is fired without waiting for its answer; the detail screen
                // opens at once.
                readNotification(adsInfoResponse.getId());
                // The flag is cleared only when no other item is still unread.
                if (notifyList != null && notifyList.size() > 0 && !isNewNotify(adsInfoResponse.getId())) {
                    TaxiApp.getInstance().getAppPreferences().putBoolean("is_new_info_from_vina", false);
                }

                Intent intent = new Intent(InformationFromVinaActivity.this, InformationDetailFromVinaActivity.class);
                intent.putExtra("data", adsInfoResponse.getUrl());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume refreshes read states when returning from the detail screen.
        loadNotification();
    }

    /**
     * Returns true at the first unread item whose id differs from the given id. Example: with B
     * and C unread, tapping B returns true because C is unread. With only B unread, tapping B
     * returns false.
     */
    private boolean isNewNotify(String id) {
        for (AdsInfoResponse item : notifyList) {
            if (!item.isRead() && !item.getId().equals(id)) {
                return true;
            }
        }

        return false;
    }

    private void loadNotification() {
        // Defaults to false, so every notification is requested unless the caller asked for new
        // ones only.
        boolean onlyNew = getIntent().getBooleanExtra("onlyNew", false);
        RetrofitAdapter.getApi().getNotifications(new GetNotificationRequest(onlyNew))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("error: " + e.getMessage());
                    }

                    @Override
                    public void onNext(String response) {
                        List<AdsInfoResponse> result = (List<AdsInfoResponse>) TaxiUtils.getDataByType(true, response, new TypeToken<List<AdsInfoResponse>>() {
                        }.getType());
                        // A null or empty result keeps the list already shown, and the adapter is
                        // not updated.
                        if (result != null && result.size() > 0) {
                            notifyList = result;
                            adapter.setList(notifyList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * The server's answer is only logged; nothing on screen changes.
     */
    private void readNotification(final String id) {
        RetrofitAdapter.getApi().readNotification(new ReadNotifyRequest(id))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("ReadNotify Error: " + e.getMessage());
                    }

                    @Override
                    public void onNext(Integer integer) {
                        DebugLog.e("ReadNotify: " + integer);
                    }
                });
    }

    /**
     * Matches the back arrow: back goes to startMainActivity instead of just finishing when the
     * screen was opened with "OPEN_ACTIVITY".
     */
    @Override
    public void onBackPressed() {
        if (isFireBaseNotify) {
            startMainActivity();
        } else {
            finish();
        }
    }
}
