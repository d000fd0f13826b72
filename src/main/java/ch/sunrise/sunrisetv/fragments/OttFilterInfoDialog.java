/*
 * Dialog with an information layout about the OTT channel filter. onCreateView inflates the layout
 * and registers this dialog as the OK button's click listener. onClick dismisses the dialog for
 * that button and ignores other views.
 */
package ch.sunrise.sunrisetv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.R;

public class OttFilterInfoDialog extends BlurDialogFragment implements View.OnClickListener {

    public static OttFilterInfoDialog newInstance() {
        return new OttFilterInfoDialog();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.dialog_btn_ok) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ott_filter_info_dialog, container, false);

        // OK button listener
        view.findViewById(R.id.dialog_btn_ok).setOnClickListener(this);

        return view;
    }

}
