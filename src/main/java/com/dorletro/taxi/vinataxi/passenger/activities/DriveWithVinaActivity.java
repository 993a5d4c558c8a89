/*
 * Lets a user apply as a driver by entering name, phone and address, prefilled from values saved
 * at registration, then hands a composed message to an email app. fillData seeds the fields and
 * moves focus forward, sendEmail validates in order and launches a chooser, and onActivityResult
 * closes the screen when that chooser returns.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.utils.TaxiUtils;

public class DriveWithVinaActivity extends BaseActivity {
    private EditText mNameEdt;
    private EditText mPhoneEdt;
    private EditText mAddressEdt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_to_driver);
        findViewById(R.id.back_img).setOnClickListener(onClick);
        mNameEdt = findViewById(R.id.full_name_edt);
        mPhoneEdt = findViewById(R.id.phone_edt);
        mAddressEdt = findViewById(R.id.address_edt);
        findViewById(R.id.register_btn).setOnClickListener(onClick);
        fillData();
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.back_img) {
                finish();
            } else if (view.getId() == R.id.register_btn) {
                sendEmail();
            }
        }
    };

    private void fillData() {
        // Focus moves past prefilled fields: a saved name moves it to phone, a saved name and
        // phone move it to address, and a phone alone leaves it on name.
        mNameEdt.requestFocus();
        if (!TextUtils.isEmpty(TaxiApp.getInstance().getAppPreferences().getString("register_full_name", ""))) {
            mNameEdt.setText(TaxiApp.getInstance().getAppPreferences().getString("register_full_name", ""));
            mPhoneEdt.requestFocus();
        }

        if (!TextUtils.isEmpty(TaxiApp.getInstance().getAppPreferences().getRegisteredPhone())) {
            mPhoneEdt.setText(TaxiApp.getInstance().getAppPreferences().getRegisteredPhone());
            if (!TextUtils.isEmpty(mNameEdt.getText())) {
                mAddressEdt.requestFocus();
            }
        }
    }

    private void sendEmail() {
        // Checks stop at the first problem, so only one field shows an error at a time.
        if (TextUtils.isEmpty(mNameEdt.getText().toString())) {
            mNameEdt.setError(getString(R.string.input_full_name));
            return;
        }

        if (TextUtils.isEmpty(mPhoneEdt.getText().toString())) {
            mPhoneEdt.setError(getString(R.string.input_phone_number));
            return;
        }


        // Besides being non-empty, the phone must satisfy TaxiUtils.isGlobalPhoneNumber.
        if (!TaxiUtils.isGlobalPhoneNumber(mPhoneEdt.getText().toString())) {
            mPhoneEdt.setError(getString(R.string.invalid_phone_number));
            return;
        }

        if (TextUtils.isEmpty(mAddressEdt.getText().toString())) {
            mAddressEdt.setError(getString(R.string.input_address));
            return;
        }


        // One labelled line per field, with a colon added after the address label.
        String mailContent = getString(R.string.full_name) + " " + mNameEdt.getText().toString() + "\n" +
                getString(R.string.phone) + " " + mPhoneEdt.getText().toString() + "\n" + getString(R.string.address) + ": "
                + mAddressEdt.getText().toString() + "\n";

        // Strips every "(*)" from the text, whether it comes from a label string or from the
        // user's input.
        mailContent = mailContent.replace("(*)", "");

        Intent send = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@mail.example", null));
        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.apply_driver_position));
        send.putExtra(Intent.EXTRA_TEXT, mailContent);
        // Request code 102 links this chooser launch to onActivityResult.
        startActivityForResult(Intent.createChooser(send, ""), 102);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The screen closes whenever the chooser returns for 102, whatever the result code, so a
        // cancelled send also exits.
        if (requestCode == 102) {
            finish();
        }
    }
}
