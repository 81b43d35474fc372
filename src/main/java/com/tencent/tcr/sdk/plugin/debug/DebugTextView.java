/*
 * Provides a text view preset with a translucent dark background, light text and a small font, for
 * overlaying debug statistics.
 */
package com.tencent.tcr.sdk.plugin.debug;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class DebugTextView extends TextView {

  public DebugTextView(Context context, AttributeSet attrs) {
    this(context, null, 0);
  }

  public DebugTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initStyle();
  }

  public final void initStyle() {
    setBackgroundColor(Color.parseColor("#3f000000"));
    setTextColor(Color.parseColor("#f1f1f1"));
    // The size is in dip, so 10 scales with screen density.
    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
  }
}
