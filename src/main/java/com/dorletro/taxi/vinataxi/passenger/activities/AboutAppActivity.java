/*
 * Shows an about screen with the contact email, the hotline, the app version and a web link, where
 * tapping the email, hotline or link hands off to another app through an intent. onCreate fills
 * the texts, looks the version up through the package manager, and points every clickable view at
 * one shared listener that branches on the view id. A shimmer container animates from onResume
 * until onStop.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.uis.ShimmerFrameLayout;

public class AboutAppActivity extends BaseActivity {
    private TextView mHotlineTv;
    private TextView mEmailTv;
    private TextView mVersionTv;
    private ShimmerFrameLayout mShimmerContainer;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        // The back icon, email, hotline and link row all use the same onClick listener, which
        // tells them apart by view id.
        findViewById(R.id.back_img).setOnClickListener(onClick);

        mEmailTv = findViewById(R.id.email_tv);
        mEmailTv.setOnClickListener(onClick);
        mEmailTv.setText(getString(R.string.contact_email, "support@company.example"));

        mHotlineTv = findViewById(R.id.hotline_tv);
        mHotlineTv.setOnClickListener(onClick);
        mHotlineTv.setText(getString(R.string.contact_hotline, "0123456789"));

        mVersionTv = findViewById(R.id.version_app_tv);
        // getVersionName falls back to "1.0" when the package lookup fails, so this text is always
        // filled.
        mVersionTv.setText(getString(R.string.version_app, getVersionName()));

        mShimmerContainer = findViewById(R.id.shimmer_frame_layout);
        mShimmerContainer.setBaseAlpha(0.2f);

        findViewById(R.id.link_to_dorletro_rl).setOnClickListener(onClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on resume and stopped in onStop, so the shimmer does not run while the screen is
        // hidden.
        mShimmerContainer.startShimmerAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mShimmerContainer.stopShimmerAnimation();
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_img) {
                finish();
            } else if (v.getId() == R.id.hotline_tv) {
                // callToPhone opens the dialer with the number filled in; the user still has to
                // place the call.
                callToPhone("0123456789");
            } else if (v.getId() == R.id.email_tv) {
                sendEmail();
            } else if (v.getId() == R.id.link_to_dorletro_rl) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/"));
                startActivity(browserIntent);
            }
        }
    };

    private void sendEmail() {
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the subject and
        // body are preset placeholders.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","support@company.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Content");
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    private String getVersionName() {
        try {
            // Flags 0 asks only for basic package info about this app's own package; on
            // NameNotFoundException the trace is printed and "1.0" is returned below.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1.0";
    }


}
