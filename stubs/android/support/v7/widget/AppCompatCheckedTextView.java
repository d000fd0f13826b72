// Stand-in for the Android support library's v7 AppCompatCheckedTextView (not served): the platform's
// android.widget.CheckedTextView.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * The support class also has one- and three-argument constructors.
 */
public class AppCompatCheckedTextView extends CheckedTextView {

    public AppCompatCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.checkedTextViewStyle);
    }
}
