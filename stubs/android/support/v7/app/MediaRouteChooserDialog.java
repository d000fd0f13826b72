// Stand-in for the Android support library's v7 mediarouter MediaRouteChooserDialog (not served): the "Cast to"
// dialog; without a media router here it lists no devices.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class MediaRouteChooserDialog extends Dialog {

    public MediaRouteChooserDialog(Context context) {
        this(context, 0);
    }

    public MediaRouteChooserDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Cast to");
        TextView empty = new TextView(getContext());
        int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        empty.setPadding(padding, padding, padding, padding);
        empty.setText("No devices found");
        setContentView(empty);
    }
}
