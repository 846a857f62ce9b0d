/*
 * A horizontal scroll view that reports a solid light grey background, which Android uses when it
 * draws the view's fading edges.
 */
package se.selrebex.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalScrollView2 extends HorizontalScrollView {
    public int getSolidColor() {
        // Opaque alpha FF, with grey CC in each colour channel.
        return 0xFFCCCCCC;
    }
    public HorizontalScrollView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public HorizontalScrollView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public HorizontalScrollView2(Context context) {
        super(context);
    }
}
