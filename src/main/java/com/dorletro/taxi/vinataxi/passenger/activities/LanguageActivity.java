/*
 * Lets the user switch the app between two languages. Tapping a language row only moves the check
 * mark; the change button reads which check is visible and passes its code to changeLanguage.
 * changeLanguage does nothing when that language is already stored; otherwise it saves it, applies
 * it and restarts the app at MainActivity in a new task.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.dorletro.taxi.vinataxi.passenger.R;

public class LanguageActivity extends BaseActivity {

    private ImageView mVnCheckImg;

    private ImageView mEnCheckImg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        findViewById(R.id.back_img).setOnClickListener(onClick);

        findViewById(R.id.en_language_container).setOnClickListener(onClick);
        findViewById(R.id.vn_language_container).setOnClickListener(onClick);
        findViewById(R.id.change_language_btn).setOnClickListener(onClick);

        mVnCheckImg = findViewById(R.id.vn_check_img);
        mEnCheckImg = findViewById(R.id.en_check_img);

        // 1 = English, 0 = Vietnamese
        if(TaxiApp.getInstance().getAppPreferences().getDefaultLanguage() == 1){
            mEnCheckImg.setVisibility(View.VISIBLE);
            mVnCheckImg.setVisibility(View.GONE);
        }else{
            mVnCheckImg.setVisibility(View.VISIBLE);
            mEnCheckImg.setVisibility(View.GONE);
        }
    }

    /**
     * Returning early when the code is unchanged avoids a needless restart of the whole app.
     */
    private void changeLanguage(int defaultCode){
        if(TaxiApp.getInstance().getAppPreferences().getDefaultLanguage() == defaultCode)
            return;

        TaxiApp.getInstance().getAppPreferences().setDefaultLanguage(defaultCode);

        applyLanguage();

        Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
        // Clearing the task removes every screen already open, so the app starts again from
        // MainActivity rather than returning to screens built with the old language.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.vn_language_container){
                mVnCheckImg.setVisibility(View.VISIBLE);
                mEnCheckImg.setVisibility(View.GONE);
            }else if(v.getId() == R.id.en_language_container){
                mVnCheckImg.setVisibility(View.GONE);
                mEnCheckImg.setVisibility(View.VISIBLE);
            }else if(v.getId() == R.id.change_language_btn){
                // The visible check is the only record of the choice, so the button submits
                // whatever row was tapped last, or the stored language if no row was tapped.
                if(mVnCheckImg.getVisibility() == View.VISIBLE){
                    changeLanguage(0);
                }else{
                    changeLanguage(1);
                }
            }else if(v.getId() == R.id.back_img)
                finish();
        }
    };

}
