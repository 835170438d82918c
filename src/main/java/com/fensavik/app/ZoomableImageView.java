package com.fensavik.app;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with a pinch, from 1x to 5x around the pinch point. Until the first pinch
 * the image keeps the scale type of the layout; then the current image matrix is taken over.
 */
public class ZoomableImageView extends ImageView {

    private static final String LOG_TAG = "ZoomableImageView";
    private static final float MIN_SCALE = 1f;
    /**
     * The scale is measured from the first pinch, so 1x is the layout's fit and the image never
     * shrinks below it.
     */
    private static final float MAX_SCALE = 5f;

    private final Matrix matrix = new Matrix();
    /**
     * This is the total scale applied on top of the layout's fit, always kept within
     * MIN_SCALE..MAX_SCALE.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;

    public ZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor ends here, so scaleDetector is never null by the time a touch arrives.
     */
    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes only to the scale detector and super never sees it, so this view does
        // not react to plain taps.
        scaleDetector.onTouchEvent(event);
        // Returning true keeps the move and up events of a gesture coming to this view.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Clamp the total, not the step: at 4x a step of 1.5 would give 6, so it is held at 5.
            float newScale = Math.max(MIN_SCALE, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
            // Only the part that is allowed is applied: 5 / 4 = 1.25. At a limit the factor is 1
            // and the image stays still.
            float factor = newScale / scale;
            scale = newScale;
            if (getScaleType() != ScaleType.MATRIX) {
                // Start from the matrix the layout's scale type produced, so the image does not jump
                matrix.set(getImageMatrix());
                setScaleType(ScaleType.MATRIX);
            }
            // The scale is applied after the existing matrix, around the pinch point, so that
            // point stays under the fingers.
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            setImageMatrix(matrix);
            return true;
        }
    }
}
