/*
 * Opening screen for signing in: tapping the phone row opens RegisterPhoneNumberActivity.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dorletro.taxi.vinataxi.passenger.R;

public class LoginActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        findViewById(R.id.phone_ll).setOnClickListener(onClick);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.phone_ll){
                startActivity(new Intent(LoginActivity.this, RegisterPhoneNumberActivity.class));
            }
        }
    };

    /**
     * Overrides BaseActivity's hook for a lost network connection; this screen always responds
     * with the disconnect dialog.
     */
    @Override
    protected void handleDisconnectNetwork() {
        showDisconnectDialog();
    }
}
