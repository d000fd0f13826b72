// Stand-in helper for the Android support library's v4 Fragment (not served): the framework fragment that carries
// a support Fragment inside the framework FragmentManager and hands each lifecycle callback on to it. Public with
// a public no-argument constructor so the framework can re-create it from saved state; the support fragment is
// then re-created from the class name kept in the carrier's arguments.
package android.support.v4.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public final class SupportFragmentHost extends android.app.Fragment implements SupportFragmentLink {

    private Fragment owner;

    public SupportFragmentHost() {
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

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator = SupportFragmentHost.viewAnimator(this, nextAnim);
        return animator != null ? animator : super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public String toString() {
        return owner != null ? owner.toString() : super.toString();
    }
    /**
     * The framework runs only property animators (res/animator); a support transaction's custom animations are
     * view animations (res/anim): play those on the fragment's view for the length of an animator the framework
     * waits for.
     */
    static Animator viewAnimator(final android.app.Fragment host, int nextAnim) {
        if (nextAnim == 0 || host.getActivity() == null
                || !"anim".equals(host.getActivity().getResources().getResourceTypeName(nextAnim))) {
            return null;
        }
        final Animation viewAnimation = AnimationUtils.loadAnimation(host.getActivity(), nextAnim);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(0, viewAnimation.computeDurationHint()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator a) {
                View view = host.getView();
                if (view != null) {
                    view.startAnimation(viewAnimation);
                }
            }
        });
        return animator;
    }
}
