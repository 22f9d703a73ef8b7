/*
 * Plain TextView subclass with only the constructor that layout inflation uses, so XML layouts can
 * name it.
 */
package io.dcloud.zw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 来电提醒文字
 */
public class ShineTextView extends TextView {

    public ShineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
