/*
 * Draws one tour step as a full-screen child of the activity's decor view. The Builder sets every
 * option on a private view, and show posts a delayed check. An id already stored in preferences
 * only calls the listener. Otherwise display measures the target, builds the mask path with its
 * hole, places the text and adds the overlay. onDraw paints that path, and a tap anywhere calls
 * dismiss, which stores the id, removes the overlay, optionally clicks the target and then calls
 * the listener.
 */
package com.dorletro.taxi.vinataxi.passenger.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.materialintro.animation.MaterialIntroListener;
import com.dorletro.taxi.vinataxi.passenger.materialintro.shape.Focus;
import com.dorletro.taxi.vinataxi.passenger.materialintro.shape.FocusGravity;
import com.dorletro.taxi.vinataxi.passenger.materialintro.shape.ShapeType;

/**
 * One step of the app tour: an overlay on the activity's decor view that dims everything but the
 * target, with the step layout (its intro_title_tv and intro_info_tv filled) below or above the
 * target. A tap closes it and reports the usage id. A usage id is shown once per install; a step
 * already shown reports its id at once, so a chain of steps still reaches its end.
 */
public class MaterialIntroView extends FrameLayout {
    /**
     * One SharedPreferences file by this name holds a true flag for each usage id already shown.
     */
    private static final String PREFS_NAME = "material_intro_preferences";

    private final Activity activity;
    private final int layoutResID;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    /**
     * 10 dp in pixels: at density 2 it is 20 px. It pads the hole, offsets the text and sizes the
     * dot.
     */
    private final float padding;

    /**
     * The default mask is black at alpha 200 of 255.
     */
    private int maskColor = Color.argb(200, 0, 0, 0);
    private int delayMillis;
    private boolean fadeAnimation;
    private boolean dotAnimation;
    private boolean performClick;
    private Focus focusType = Focus.NORMAL;
    private FocusGravity focusGravity = FocusGravity.CENTER;
    private ShapeType shapeType = ShapeType.CIRCLE;
    private String titleText;
    private String infoText;
    private View targetView;
    private String usageId;
    private MaterialIntroListener listener;

    /**
     * Centre of the highlight, set by display and read by onDraw for the dot.
     */
    private float focusX;
    private float focusY;

    private MaterialIntroView(Activity activity, int layoutResID) {
        super(activity);
        this.activity = activity;
        this.layoutResID = layoutResID;
        padding = 10 * getResources().getDisplayMetrics().density;
        // A FrameLayout skips onDraw by default. This turns drawing on so the mask is painted.
        setWillNotDraw(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private SharedPreferences getPreferences() {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void show() {
        // Posting to the decor view runs the check on the main thread after delayMillis.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An activity that is finishing by then gets no overlay and no listener call.
                if (activity.isFinishing()) {
                    return;
                }
                if (getPreferences().getBoolean(usageId, false)) {
                    notifyListener();
                } else {
                    display();
                }
            }
        }, delayMillis);
    }

    private void display() {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        int[] location = new int[2];
        // The target's position is taken in window coordinates, the same frame as the decor view
        // that hosts the overlay.
        targetView.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int width = targetView.getWidth();
        int height = targetView.getHeight();

        maskPath.reset();
        // Even-odd filling leaves the area covered by both the full-screen rect and the hole
        // unpainted, so the target shows through.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, decorView.getWidth(), decorView.getHeight(), Path.Direction.CW);
        // For a target at left 100 with width 200, LEFT gives focusX 150 and CENTER gives 200.
        focusX = focusGravity == FocusGravity.LEFT ? left + width / 4f : left + width / 2f;
        focusY = top + height / 2f;
        float holeTop;
        float holeBottom;
        if (shapeType == ShapeType.RECTANGLE) {
            RectF hole = new RectF(left - padding, top - padding, left + width + padding, top + height + padding);
            maskPath.addRect(hole, Path.Direction.CW);
            holeTop = hole.top;
            holeBottom = hole.bottom;
        } else {
            // For a 200 × 80 target, NORMAL uses 200 and MINIMUM uses 80. With 20 px padding, the
            // radius is 120 or 60.
            float side = focusType == Focus.MINIMUM ? Math.min(width, height) : Math.max(width, height);
            float radius = side / 2f + padding;
            maskPath.addCircle(focusX, focusY, radius, Path.Direction.CW);
            holeTop = focusY - radius;
            holeBottom = focusY + radius;
        }

        // The layout is inflated against this view for its layout params but not attached, so
        // addView below can give it the placement params.
        View content = LayoutInflater.from(activity).inflate(layoutResID, this, false);
        ((TextView) content.findViewById(R.id.intro_title_tv)).setText(titleText);
        ((TextView) content.findViewById(R.id.intro_info_tv)).setText(infoText);
        // The text goes below a target in the upper half of the screen and above one in the lower
        // half.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (focusY < decorView.getHeight() / 2f) {
            params.gravity = Gravity.TOP;
            params.topMargin = (int) (holeBottom + padding);
        } else {
            params.gravity = Gravity.BOTTOM;
            // This margin is measured from the screen's bottom. Height 2000, hole top 1500 and
            // padding 20 give 520, which leaves a padding's gap between the text and the hole.
            params.bottomMargin = (int) (decorView.getHeight() - holeTop + padding);
        }
        addView(content, params);

        decorView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The fade runs after the overlay is added, from transparent to opaque over 500 ms.
        if (fadeAnimation) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(500);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(maskColor);
        canvas.drawPath(maskPath, paint);
        if (dotAnimation) {
            paint.setColor(Color.WHITE);
            // The dot is drawn at the highlight centre, with half the padding as its radius.
            canvas.drawCircle(focusX, focusY, padding / 2, paint);
        }
    }

    private void dismiss() {
        // The id is stored before the listener runs, so a later step with the same id only reports
        // it.
        getPreferences().edit().putBoolean(usageId, true).apply();
        ((ViewGroup) getParent()).removeView(this);
        // The target's click runs after the overlay has been removed.
        if (performClick) {
            targetView.performClick();
        }
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onUserClicked(usageId);
        }
    }

    public static class Builder {
        /**
         * Each setter writes into this single view and returns the builder for chaining. The
         * fields are read when the delayed check runs.
         */
        private final MaterialIntroView view;

        public Builder(Activity activity, int layoutResID) {
            view = new MaterialIntroView(activity, layoutResID);
        }

        public Builder setFocusGravity(FocusGravity focusGravity) {
            view.focusGravity = focusGravity;
            return this;
        }

        public Builder setFocusType(Focus focusType) {
            view.focusType = focusType;
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            view.delayMillis = delayMillis;
            return this;
        }

        public Builder setMaskColor(int maskColor) {
            view.maskColor = maskColor;
            return this;
        }

        public Builder enableFadeAnimation(boolean fadeAnimation) {
            view.fadeAnimation = fadeAnimation;
            return this;
        }

        public Builder setListener(MaterialIntroListener listener) {
            view.listener = listener;
            return this;
        }

        /**
         * With true, a tap that closes the step also clicks the target.
         */
        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        public Builder setShape(ShapeType shapeType) {
            view.shapeType = shapeType;
            return this;
        }

        public Builder setTitleText(String titleText) {
            view.titleText = titleText;
            return this;
        }

        public Builder setInfoText(String infoText) {
            view.infoText = infoText;
            return this;
        }

        /**
         * Marks the centre of the highlight with a dot.
         */
        public Builder enableDotAnimation(boolean dotAnimation) {
            view.dotAnimation = dotAnimation;
            return this;
        }

        public Builder setTarget(View target) {
            view.targetView = target;
            return this;
        }

        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public MaterialIntroView show() {
            // Returns at once. The step appears, or the listener fires, only after the delay.
            view.show();
            return view;
        }
    }
}
