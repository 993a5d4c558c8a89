/*
 * Shows an error message with an optional title and an icon, plus a retry control whose click is
 * forwarded to a listener set after construction. Retry does not dismiss, so the listener decides
 * whether to close or keep the dialog.
 */
package com.dorletro.taxi.vinataxi.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;

public class TaxiErrorDialog extends Dialog {
    private TextView mRetryTv;
    private View.OnClickListener onClick;

    public TaxiErrorDialog(Context context, String title, String msg, int iconId) {
        super(context, R.style.Theme_Transparent);
        setContentView(R.layout.layout_error_dialog);
        initView(title, msg, iconId);
    }

    private void initView(String title, String content, int iconId) {
        TextView mTitle = findViewById(R.id.title_dialog);
        mTitle.setText(title);
        // A null or empty title hides the title view, so no blank row remains.
        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.GONE);
        }
        TextView mContent = findViewById(R.id.content_dialog);
        mContent.setText(content);
        ImageView mImageView = findViewById(R.id.image_dialog);
        // The icon is applied as the background resource, not the image source, so it fills the
        // view's bounds.
        mImageView.setBackgroundResource(iconId);

        mRetryTv = findViewById(R.id.re_try_tv);
        mRetryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until setOnClickRetryBtn is called, tapping retry does nothing.
                if (onClick != null)
                    onClick.onClick(view);
            }
        });

    }

    public void setVisibleRetryBtn(int visible) {
        mRetryTv.setVisibility(visible);
    }

    public void setOnClickRetryBtn(View.OnClickListener listener) {
        this.onClick = listener;
    }
}
