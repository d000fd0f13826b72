// Stand-in for the Android support library's v7 mediarouter MediaRouteChooserDialog (not served): the "Cast to"
// dialog. There is no media router here: it lists one stand-in Cast receiver, and picking it starts a session with
// that device through the Cast framework's SessionManager (as the framework does when the user selects its route),
// then closes.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.cast.framework.CastContext;

public class MediaRouteChooserDialog extends Dialog {

    /** The friendly name of the one stand-in Cast receiver. */
    private static final String RECEIVER_NAME = "Living Room TV";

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
        ListView routes = new ListView(getContext());
        routes.setId(android.R.id.list);
        routes.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                new String[] {RECEIVER_NAME}));
        routes.setOnItemClickListener((parent, view, position, id) -> {
            CastContext.getSharedInstance(getContext()).getSessionManager().startSession(RECEIVER_NAME);
            dismiss();
        });
        setContentView(routes);
    }
}
