/*
 * Plain stand-in for com.ortiz.touchview.TouchImageView (the TouchImageView library), which no
 * registry this build uses serves. It is an ImageView with the constructors layout inflation needs;
 * it does not zoom.
 */
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
