/*
 * Displays a message with a title and two buttons. Both buttons dismiss the dialog and then pass
 * the clicked view to a single optional listener, which can tell them apart by view id. The title,
 * content, button labels and visibility are changed through setters on the views found in
 * initView.
 */
package com.dorletro.taxi.vinataxi.passenger.uis;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;

public class TaxiDialog extends Dialog {
    private View.OnClickListener onClickListener;
    private TextView mNegativeBtn;
    private TextView mPositiveBtn;
    private TextView mTitleTv;
    private TextView mContentTv;

    /**
     * With no listener the buttons only dismiss; one can be attached later with
     * setOnClickListener, since the click handlers read the field at click time.
     */
    public TaxiDialog(Context con, String content) {
        super(con, R.style.Theme_Transparent);
        setContentView(R.layout.layout_custom_dialog);
        initView(content);
    }

    public TaxiDialog(Context con, String content, View.OnClickListener listener) {
        super(con, R.style.Theme_Transparent);
        setContentView(R.layout.layout_custom_dialog);
        this.onClickListener = listener;
        initView(content);
    }

    private void initView(String content) {
        mTitleTv = findViewById(R.id.title_tv);
        mContentTv = findViewById(R.id.content_tv);
        mContentTv.setText(content);

        mPositiveBtn = findViewById(R.id.positive_btn);
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is already dismissed when the listener runs.
                dismiss();
                if (onClickListener != null)
                    onClickListener.onClick(view);
            }
        });
        mNegativeBtn = findViewById(R.id.negative_btn);
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onClickListener != null)
                    onClickListener.onClick(view);
            }
        });
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Overrides the window title to write into the layout's own title view instead, so setTitle
     * calls from callers land in the custom layout.
     */
    @Override
    public void setTitle(CharSequence text) {
        mTitleTv.setText(text);
    }

    public void setPositiveBtnName(String text) {
        mPositiveBtn.setText(text);
    }

    public void setNegativeBtnName(String text) {
        mNegativeBtn.setText(text);
    }

    public void setPositiveVisible(int visible) {
        mPositiveBtn.setVisibility(visible);
    }

    public void setNegativeVisible(int visible) {
        mNegativeBtn.setVisibility(visible);
    }

    public void setContent(String content) {
        mContentTv.setText(content);
    }

    public void setTitleVisible(int visible) {
        mTitleTv.setVisibility(visible);
    }
}
