/*
 * Declares only the two constructors used when the view is inflated from XML, so creating it in
 * code with just a Context will not compile.
 */
package com.dorletro.taxi.vinataxi.passenger.uis;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The text field of InputTextDialog; it adds nothing to AppCompatEditText.
 */
public class ClearableEditText extends AppCompatEditText {

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
