/*
 * Lets the passenger pick a pickup or destination address, either from a server-side history list
 * or from a typed autocomplete search, and writes the choice into TaxiApp's temp job before
 * closing. The REQUEST_FROM_PLACE extra, read in onCreate, decides whether the job's from-fields
 * or to-fields are filled. onCreate then calls init, which wires the views and starts the history
 * request. Typing goes through a debounced TextWatcher into loadAddressList, whose results fill
 * both mResultList and the adapter that the autocomplete click listener indexes by position. A map
 * button hands over to SelectAddressOnMapActivity in the same mode and finishes this screen.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.adapters.HistoryAddressAdapter;
import com.dorletro.taxi.vinataxi.passenger.adapters.PlaceAdapter;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.models.map.AutocompleteResponse;
import com.dorletro.taxi.vinataxi.passenger.models.map.Feature;
import com.dorletro.taxi.vinataxi.passenger.models.responses.HistoryAddressResponse;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelectAddressActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Intent extra key: true means the chosen address is the pickup; a missing extra or false
     * means the destination.
     */
    public static final String REQUEST_FROM_PLACE = "request_from_place";
    /**
     * Built with enableAutoManage in onCreate, so its connection follows this activity's
     * lifecycle; onStop also disconnects it explicitly.
     */
    protected GoogleApiClient mGoogleApiClient;
    private boolean isRequestFromPlace;
    private ListView mAddressListView;
    private EditText mInputAddressEdt;
    private PlaceAdapter mAdapter;
    /**
     * Features of the latest accepted autocomplete response; searchAutocomplete reads it by
     * clicked position, so it has to stay the same list that mAdapter shows.
     */
    private ArrayList<Feature> mResultList;
    private HistoryAddressAdapter historyAdapter;
    /**
     * Null until the history request delivers a non-null list; historyItemClick reads entries from
     * it by position.
     */
    private List<HistoryAddressResponse> historyList;
    private ListView mHistoryListView;

    private AdapterView.OnItemClickListener searchAutocomplete = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The clicked position maps straight onto mResultList because loadAddressList gives
            // mAdapter this same list.
            Feature item = mResultList.get(position);
            if (isRequestFromPlace) {
                // floatValue narrows the coordinates to float before they are stored in the job.
                TaxiApp.getInstance().getTempJob().setFromLatitude(item.getLat().floatValue());
                TaxiApp.getInstance().getTempJob().setFromLongitude(item.getLng().floatValue());
                // TextUtils.isEmpty is true for both null and "", so in either case the admin
                // value becomes the address text.
                if (!TextUtils.isEmpty(item.getName())) {
                    TaxiApp.getInstance().getTempJob().setFromAddress(item.getName());
                } else {
                    TaxiApp.getInstance().getTempJob().setFromAddress(item.getAdmin());
                }
            } else {
                TaxiApp.getInstance().getTempJob().setToLatitude(item.getLat().floatValue());
                TaxiApp.getInstance().getTempJob().setToLongitude(item.getLng().floatValue());
                if (!TextUtils.isEmpty(item.getName())) {
                    TaxiApp.getInstance().getTempJob().setToAddress(item.getName());
                } else {
                    TaxiApp.getInstance().getTempJob().setToAddress(item.getAdmin());
                }
            }
            // No result intent is set; the choice is passed on only through the shared temp job.
            SelectAddressActivity.this.finish();
        }
    };
    private AdapterView.OnItemClickListener historyItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (isRequestFromPlace) {
                TaxiApp.getInstance().getTempJob().setFromLatitude(historyList.get(position).getLatitude());
                TaxiApp.getInstance().getTempJob().setFromLongitude(historyList.get(position).getLongitude());
                if (!TextUtils.isEmpty(historyList.get(position).getName())) {
                    // With a name, the stored address is "name;address". For example, name "Home"
                    // and address "12 Main St" give "Home;12 Main St". Without a name, only the
                    // bare address is stored.
                    TaxiApp.getInstance().getTempJob().setFromAddress(historyList.get(position).getName() + ";" + historyList.get(position).getAddress());
                } else {
                    TaxiApp.getInstance().getTempJob().setFromAddress(historyList.get(position).getAddress());
                }
            } else {
                TaxiApp.getInstance().getTempJob().setToLatitude(historyList.get(position).getLatitude());
                TaxiApp.getInstance().getTempJob().setToLongitude(historyList.get(position).getLongitude());
                if (!TextUtils.isEmpty(historyList.get(position).getName())) {
                    TaxiApp.getInstance().getTempJob().setToAddress(historyList.get(position).getName() + ";" + historyList.get(position).getAddress());
                } else {
                    TaxiApp.getInstance().getTempJob().setToAddress(historyList.get(position).getAddress());
                }
            }
            SelectAddressActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        // Client id 0 with this activity as the failure listener; only the Places GEO_DATA_API is
        // added.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(Places.GEO_DATA_API)
                .build();
        // Read before init, which picks the input hint from this flag.
        isRequestFromPlace = getIntent().getBooleanExtra(REQUEST_FROM_PLACE, false);
        init();
    }

    private void init() {
        findViewById(R.id.back_img).setOnClickListener(onClick);
        findViewById(R.id.show_map_img).setOnClickListener(onClick);
        mInputAddressEdt = findViewById(R.id.input_address_autocomplete);
        mInputAddressEdt.addTextChangedListener(textWatcher);
        if (isRequestFromPlace) {
            mInputAddressEdt.setHint(getString(R.string.input_from_address));
        } else {
            mInputAddressEdt.setHint(getString(R.string.input_to_address));
        }
        mAddressListView = findViewById(R.id.address_list_view);
        mAdapter = new PlaceAdapter();
        mAddressListView.setAdapter(mAdapter);
        mAddressListView.setOnItemClickListener(searchAutocomplete);
        historyAdapter = new HistoryAddressAdapter();
        mHistoryListView = findViewById(R.id.history_address_list_view);
        mHistoryListView.setAdapter(historyAdapter);
        mHistoryListView.setOnItemClickListener(historyItemClick);
        // History is requested once per creation of the activity.
        loadHistoryAddressList();
    }

    private void loadHistoryAddressList() {
        // The request runs on a new thread, and results are observed on the main thread so the
        // adapter and views are updated on the UI thread.
        RetrofitAdapter.getApi()
                .getHistoryAddressList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<HistoryAddressResponse>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error is only logged, so the history list stays empty and
                        // historyList stays null.
                        DebugLog.e("loadHistoryAddressList error: " + e.getMessage());
                    }

                    @Override
                    public void onNext(List<HistoryAddressResponse> responses) {
                        // A null response is ignored and leaves the previous list in place.
                        if (responses != null) {
                            historyList = responses;
                            historyAdapter.setList(historyList);
                            historyAdapter.notifyDataSetChanged();
                        }
                    }


                });
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A connection failure is only logged; the address search goes through RetrofitAdapter's
        // map API, not this client.
        DebugLog.e("onConnectionFailed: " + connectionResult.getErrorCode());
    }

    private void loadAddressList(final CharSequence charSequence) {
        // The search is always centred on the pickup coordinates from the temp job, even when a
        // destination is being chosen.
        RetrofitAdapter.getMapApi()
                .searchPlaceAutocomplete(
                        TaxiApp.getInstance().getTempJob().getFromLongitude(),
                        TaxiApp.getInstance().getTempJob().getFromLatitude(),
                        charSequence.toString(), "1.1", "YOUR_MAP_API_KEY")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AutocompleteResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("loadAddressList error: " + e.getMessage());
                        // On error the suggestion list is hidden, but mResultList keeps its
                        // previous contents.
                        mAddressListView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(@NonNull AutocompleteResponse responses) {
                        // A response that arrives after the activity started finishing or was
                        // destroyed is dropped before any view is touched.
                        if (isFinishing() || isDestroyed()) return;
                        // An answer for text the field no longer holds (an older search that came
                        // last) is dropped.
                        if (!charSequence.toString().equals(mInputAddressEdt.getText().toString())) return;
                        mAddressListView.setVisibility(View.VISIBLE);
                        // The list field and the adapter are replaced together so that click
                        // positions keep matching the shown rows.
                        mResultList = responses.getFeatures();
                        mAdapter.setmResultList(mResultList);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.back_img) {
                SelectAddressActivity.this.finish();
            } else if (view.getId() == R.id.show_map_img) {
                // The map screen receives the same pickup or destination mode under the "Type"
                // extra.
                Intent intent = new Intent(SelectAddressActivity.this, SelectAddressOnMapActivity.class);
                if (isRequestFromPlace) {
                    intent.putExtra("Type", SelectAddressOnMapActivity.MODE_FROM);
                } else {
                    intent.putExtra("Type", SelectAddressOnMapActivity.MODE_TO);
                }
                SelectAddressActivity.this.startActivity(intent);
                // This screen finishes here, so returning from the map screen skips it.
                SelectAddressActivity.this.finish();
            }
        }
    };

    // Debounces input: searches only once typing has paused for 300 ms.
    private TextWatcher textWatcher = new TextWatcher() {
        // Time of the latest edit, shared by every runnable this watcher posts.
        long lastChange = 0;
        // Latest non-empty text; each runnable reads it when it runs, not when it was posted, so
        // the search uses the newest input.
        String query = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                query = s.toString();
                // Each edit posts its own runnable, and only one whose 300 ms passed without a
                // later edit searches. For example, edits at t=0 and t=200 schedule runs at 300
                // and 500. At 300 only 100 ms have passed since the edit at 200, so it is skipped.
                // At 500 the gap is 300 ms, so it searches with the text from t=200.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ((System.currentTimeMillis() - lastChange >= 300)) {
                            loadAddressList(query);
                        }
                    }
                }, 300);
                // Set after posting, so the runnable from this edit measures its gap from roughly
                // the same moment it was scheduled.
                lastChange = System.currentTimeMillis();
            } else {
                // Clearing the field hides the suggestions without making a request, and moving
                // lastChange keeps a search still pending from running.
                mAddressListView.setVisibility(View.GONE);
                lastChange = System.currentTimeMillis();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // The client is only disconnected when it exists; it is created in onCreate.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }
}
