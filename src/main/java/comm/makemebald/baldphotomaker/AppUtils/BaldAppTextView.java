/*
 * A TextView whose three constructors each load fonts_utils.ttf from assets and apply it. The font
 * is therefore set whether the view is built in code or inflated from XML.
 */
package comm.makemebald.baldphotomaker.AppUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class BaldAppTextView extends TextView {
    public BaldAppTextView(Context context) {
        super(context);
        setAppFont();
    }

    public BaldAppTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAppFont();
    }

    public BaldAppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAppFont();
    }
    /**
     * The asset is read again for every view instance; nothing is cached between views.
     */
    private void setAppFont() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts_utils.ttf");
        setTypeface(tf);
    }
}
