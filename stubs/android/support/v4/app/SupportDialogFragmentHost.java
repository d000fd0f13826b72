// Stand-in helper for the Android support library's v4 DialogFragment (not served): the framework DialogFragment
// that carries a support DialogFragment inside the framework FragmentManager; it hands each lifecycle and dialog
// callback on to it (see SupportFragmentHost).
package android.support.v4.app;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public final class SupportDialogFragmentHost extends android.app.DialogFragment implements SupportFragmentLink {

    private Fragment owner;

    public SupportDialogFragmentHost() {
    }

    @Override
    public Fragment getOwner() {
        return owner;
    }

    @Override
    public void setOwner(Fragment owner) {
        this.owner = owner;
    }

    private Fragment owner(Context context) {
        if (owner == null) {
            owner = Fragment.restore(this, context);
        }
        return owner;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        owner(context).onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        owner(getActivity()).onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return owner.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        owner.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        owner.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        owner.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        owner.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        owner.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        owner.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        owner.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
        owner.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        owner.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        owner.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        owner.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        owner.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        owner.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        owner.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        owner.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return owner.onOptionsItemSelected(item);
    }

    private DialogFragment dialogOwner() {
        return (DialogFragment) owner;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return dialogOwner().onCreateDialog(savedInstanceState);
    }

    Dialog superOnCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialogOwner().onDismiss(dialog);
    }

    void superOnDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator = SupportFragmentHost.viewAnimator(this, nextAnim);
        return animator != null ? animator : super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public String toString() {
        return owner != null ? owner.toString() : super.toString();
    }
}
