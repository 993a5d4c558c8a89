/*
 * Runs the booking screen's side menu and the unread dot on its information entry. onCreate wires
 * the fragment's menu button and every menu entry to one click listener. A tap on an entry closes
 * the drawer and starts that entry's screen. The dot follows a stored flag, which is read on each
 * resume and on a new-notification event. Permission results are passed on to the booking
 * fragment, and Back closes an open drawer before leaving.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.message.NotifyMessage;
import com.dorletro.taxi.vinataxi.passenger.message.NotifyMessageType;

import org.greenrobot.eventbus.Subscribe;

/**
 * The booking screen. Its layout holds BookVehicleFragment and a side menu, opened from the
 * fragment's menu_intro button, that leads to the app's other screens.
 */
public class MainActivity extends BaseActivity {

    /**
     * Holds the side menu. onClick and onBackPressed open or close it through its START edge.
     */
    private DrawerLayout mDrawerLayout;
    private View mNewInfoDot;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both views are looked up once here, and later callbacks use them without a null check.
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mNewInfoDot = findViewById(R.id.new_info_dot);

        // The fragment's view was created while the layout was inflated, so its menu button exists
        // here. The fragment's own click switch leaves it to this screen.
        findViewById(R.id.menu_intro).setOnClickListener(onClick);
        findViewById(R.id.menu_profile_tv).setOnClickListener(onClick);
        findViewById(R.id.menu_history_tv).setOnClickListener(onClick);
        findViewById(R.id.menu_scheduler_tv).setOnClickListener(onClick);
        findViewById(R.id.menu_promotion_tv).setOnClickListener(onClick);
        findViewById(R.id.menu_information_ll).setOnClickListener(onClick);
        findViewById(R.id.menu_language_tv).setOnClickListener(onClick);
        findViewById(R.id.menu_drive_with_vina_tv).setOnClickListener(onClick);
        findViewById(R.id.menu_about_app_tv).setOnClickListener(onClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is read again on each resume, so a change made while another screen was in
        // front shows on return.
        showNewInfoDot();
    }

    private void showNewInfoDot() {
        // A missing flag counts as false, so the dot stays hidden until something stores true.
        if (TaxiApp.getInstance().getAppPreferences().getBoolean("is_new_info_from_vina", false)) {
            mNewInfoDot.setVisibility(View.VISIBLE);
        } else {
            mNewInfoDot.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.menu_intro) {
                // Returning here keeps the closeDrawer call below from shutting the drawer that
                // was just opened.
                mDrawerLayout.openDrawer(GravityCompat.START);
                return;
            }
            // Every other tap closes the drawer before the new screen starts. An id with no case
            // below only closes the drawer.
            mDrawerLayout.closeDrawer(GravityCompat.START);
            switch (v.getId()) {
                case R.id.menu_profile_tv:
                    startActivity(new Intent(MainActivity.this, UpdateProfileActivity.class));
                    break;
                case R.id.menu_history_tv:
                    startActivity(new Intent(MainActivity.this, HistoryJobActivity.class));
                    break;
                case R.id.menu_scheduler_tv:
                    startActivity(new Intent(MainActivity.this, SchedulerJobActivity.class));
                    break;
                case R.id.menu_promotion_tv:
                    startActivity(new Intent(MainActivity.this, PromotionListActivity.class));
                    break;
                case R.id.menu_information_ll:
                    startActivity(new Intent(MainActivity.this, InformationFromVinaActivity.class));
                    break;
                case R.id.menu_language_tv:
                    startActivity(new Intent(MainActivity.this, LanguageActivity.class));
                    break;
                case R.id.menu_drive_with_vina_tv:
                    startActivity(new Intent(MainActivity.this, DriveWithVinaActivity.class));
                    break;
                case R.id.menu_about_app_tv:
                    startActivity(new Intent(MainActivity.this, AboutAppActivity.class));
                    break;
            }
        }
    };

    /**
     * Type 103 (a promotion push) marks the notifications entry as unread. Every other type goes to
     * BaseActivity.
     */
    @Subscribe
    @Override
    public void onEvent(NotifyMessage event) {
        // This type skips super.onEvent, so the base class never sees it on this screen.
        if (event.getNotifyType() == NotifyMessageType.NEW_NOTIFICATION) {
            showNewInfoDot();
        } else {
            super.onEvent(event);
        }
    }

    /**
     * The fragment asks through ActivityCompat with this activity, so FragmentActivity, which only
     * forwards requests a fragment made itself, does not hand the result on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment is found by its layout id. If it is absent, the result goes no further.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.book_vehicle_fragment);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
