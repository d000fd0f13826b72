// Stand-in for the Android support library's v4 Fragment (not served). A support Fragment is carried by a
// framework android.app.Fragment (SupportFragmentHost), which the framework FragmentManager adds, saves and
// restores; the host hands every lifecycle callback on to this object. (android.app.Fragment's
// getFragmentManager()/getActivity()/getParentFragment() are final, so the support types can't be returned
// by extending it; hence the carrier.)
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    static final String KEY_CLASS = "android.support.v4.app.Fragment:class";
    static final String KEY_ARGS = "android.support.v4.app.Fragment:args";

    private android.app.Fragment mHost;
    private Bundle mArguments;
    private boolean mUserVisibleHint = true;

    public Fragment() {
    }

    public static class InstantiationException extends RuntimeException {
        public InstantiationException(String msg, Exception cause) {
            super(msg, cause);
        }
    }

    public static Fragment instantiate(Context context, String fname) {
        return instantiate(context, fname, null);
    }

    public static Fragment instantiate(Context context, String fname, Bundle args) {
        try {
            Class<?> clazz = context.getClassLoader().loadClass(fname);
            Fragment f = (Fragment) clazz.getConstructor().newInstance();
            if (args != null) {
                args.setClassLoader(f.getClass().getClassLoader());
                f.setArguments(args);
            }
            return f;
        } catch (Exception e) {
            throw new InstantiationException("Unable to instantiate fragment " + fname
                    + ": make sure class name exists, is public, and has an empty constructor that is public", e);
        }
    }

    // ---- the framework carrier ------------------------------------------------------------------

    /** Creates the framework fragment that carries this one (a dialog carrier for DialogFragment). */
    android.app.Fragment createHost() {
        return new SupportFragmentHost();
    }

    /** The framework fragment that carries this one; created on first use. */
    final android.app.Fragment host() {
        if (mHost == null) {
            android.app.Fragment h = createHost();
            ((SupportFragmentLink) h).setOwner(this);
            h.setArguments(carrierArguments());
            mHost = h;
        }
        return mHost;
    }

    final void attachHost(android.app.Fragment h) {
        mHost = h;
    }

    final boolean hasHost() {
        return mHost != null;
    }

    private Bundle carrierArguments() {
        Bundle b = new Bundle();
        b.putString(KEY_CLASS, getClass().getName());
        if (mArguments != null) {
            b.putBundle(KEY_ARGS, mArguments);
        }
        return b;
    }

    /** Re-creates the support fragment a restored carrier stands for (from the class name it saved). */
    static Fragment restore(android.app.Fragment h, Context context) {
        Bundle b = h.getArguments();
        String name = b != null ? b.getString(KEY_CLASS) : null;
        if (name == null) {
            throw new IllegalStateException("Support fragment carrier without its fragment class");
        }
        Bundle args = b.getBundle(KEY_ARGS);
        Fragment f = instantiate(context, name, null);
        f.mArguments = args;
        f.mHost = h;
        return f;
    }

    /** The support fragment a framework fragment carries, or null. */
    static Fragment ownerOf(android.app.Fragment f) {
        if (f instanceof SupportFragmentLink) {
            return ((SupportFragmentLink) f).getOwner();
        }
        return null;
    }

    // ---- state --------------------------------------------------------------------------------

    public void setArguments(Bundle args) {
        if (mHost != null && mHost.isAdded() && mHost.isStateSaved()) {
            throw new IllegalStateException("Fragment already active and state has been saved");
        }
        mArguments = args;
        if (mHost != null) {
            Bundle b = mHost.getArguments();
            if (b != null) {
                if (args != null) {
                    b.putBundle(KEY_ARGS, args);
                } else {
                    b.remove(KEY_ARGS);
                }
            }
        }
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final int getId() {
        return mHost != null ? mHost.getId() : 0;
    }

    public final String getTag() {
        return mHost != null ? mHost.getTag() : null;
    }

    public final boolean isAdded() {
        return mHost != null && mHost.isAdded();
    }

    public final boolean isDetached() {
        return mHost != null && mHost.isDetached();
    }

    public final boolean isRemoving() {
        return mHost != null && mHost.isRemoving();
    }

    public final boolean isResumed() {
        return mHost != null && mHost.isResumed();
    }

    public final boolean isVisible() {
        return mHost != null && mHost.isVisible();
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        host().setHasOptionsMenu(hasMenu);
    }

    public void setMenuVisibility(boolean menuVisible) {
        host().setMenuVisibility(menuVisible);
    }

    /** Set by the pager adapters: whether this fragment's page is the one the user sees. */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mUserVisibleHint = isVisibleToUser;
    }

    public boolean getUserVisibleHint() {
        return mUserVisibleHint;
    }

    public void setTargetFragment(Fragment fragment, int requestCode) {
        host().setTargetFragment(fragment != null ? fragment.host() : null, requestCode);
    }

    public final Fragment getTargetFragment() {
        return mHost != null ? ownerOf(mHost.getTargetFragment()) : null;
    }

    public final int getTargetRequestCode() {
        return mHost != null ? mHost.getTargetRequestCode() : 0;
    }

    // ---- where it lives -----------------------------------------------------------------------

    public Context getContext() {
        return mHost != null ? mHost.getContext() : null;
    }

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public final FragmentActivity getActivity() {
        return mHost != null ? (FragmentActivity) mHost.getActivity() : null;
    }

    public final FragmentActivity requireActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final CharSequence getText(int resId) {
        return getResources().getText(resId);
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public final FragmentManager getFragmentManager() {
        if (mHost == null || mHost.getFragmentManager() == null) {
            return null;
        }
        return FragmentManager.wrap(mHost.getFragmentManager());
    }

    public final FragmentManager requireFragmentManager() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        }
        return fm;
    }

    public final FragmentManager getChildFragmentManager() {
        return FragmentManager.wrap(host().getChildFragmentManager());
    }

    public final Fragment getParentFragment() {
        return mHost != null ? ownerOf(mHost.getParentFragment()) : null;
    }

    public View getView() {
        return mHost != null ? mHost.getView() : null;
    }

    public final LayoutInflater getLayoutInflater() {
        return host().getLayoutInflater();
    }

    // ---- actions ------------------------------------------------------------------------------

    public void startActivity(Intent intent) {
        startActivity(intent, null);
    }

    public void startActivity(Intent intent, Bundle options) {
        checkHosted();
        mHost.startActivity(intent, options);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode, null);
    }

    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        checkHosted();
        mHost.startActivityForResult(intent, requestCode, options);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        checkHosted();
        mHost.requestPermissions(permissions, requestCode);
    }

    public void setEnterTransition(Object transition) {
        host().setEnterTransition((Transition) transition);
    }

    public void setSharedElementEnterTransition(Object transition) {
        host().setSharedElementEnterTransition((Transition) transition);
    }

    public void postponeEnterTransition() {
        host().postponeEnterTransition();
    }

    public void startPostponedEnterTransition() {
        host().startPostponedEnterTransition();
    }

    private void checkHosted() {
        if (mHost == null || mHost.getActivity() == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
    }

    // ---- callbacks (the carrier calls these) ----------------------------------------------------

    public void onAttach(Context context) {
        Activity activity = mHost != null ? mHost.getActivity() : null;
        if (activity != null) {
            onAttach(activity);
        }
    }

    @Deprecated
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public final boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append(getClass().getSimpleName()).append('{')
                .append(Integer.toHexString(System.identityHashCode(this)));
        if (mHost != null && mHost.getId() != 0) {
            sb.append(" id=0x").append(Integer.toHexString(mHost.getId()));
        }
        if (mHost != null && mHost.getTag() != null) {
            sb.append(' ').append(mHost.getTag());
        }
        return sb.append('}').toString();
    }
}
