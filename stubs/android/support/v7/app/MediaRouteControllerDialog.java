// Stand-in for the Android support library's v7 mediarouter MediaRouteControllerDialog (not served): the dialog
// of the connected cast route, with a button that closes it.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

public class MediaRouteControllerDialog extends Dialog {

    public MediaRouteControllerDialog(Context context) {
        this(context, 0);
    }

    public MediaRouteControllerDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button stop = new Button(getContext());
        stop.setText("Stop casting");
        // Only closes the dialog, unlike the support dialog, whose stop button also ends casting.
        stop.setOnClickListener(v -> dismiss());
        setContentView(stop);
    }
}
