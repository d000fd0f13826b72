/*
 * Backs a ViewPager with one page per feature hint, using the hint list as passed in without
 * copying it. instantiateItem inflates a page, fills in its text, shows or hides the action button
 * and wires both buttons to the listener. destroyItem removes the page again. The page view itself
 * is the key object, and getItemPosition always answers POSITION_NONE, so each
 * notifyDataSetChanged makes the pager drop and rebuild every page.
 */
package ch.sunrise.sunrisetv.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.FeatureHint;

import java.util.ArrayList;

/**
 * Pages of the home screen's "new feature" hints: the hint text, an optional action button and a close button.
 */
public class FeatureHintAdapter extends PagerAdapter {

    /**
     * Receives the button clicks of the hint pages; passing a null listener is allowed because
     * both click handlers check for it.
     */
    public interface FeatureHintListener {

        void onFeatureHintAction();

        void onFeatureHintDismissed();
    }

    private final LayoutInflater inflater;
    private final ArrayList<FeatureHint> featureHints;
    private final FeatureHintListener listener;

    public FeatureHintAdapter(Activity activity, ArrayList<FeatureHint> featureHints, FeatureHintListener listener) {
        this.inflater = LayoutInflater.from(activity);
        this.featureHints = featureHints;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return featureHints.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FeatureHint hint = featureHints.get(position);
        View page = inflater.inflate(R.layout.item_feature_hint, container, false);

        TextView hintText = (TextView) page.findViewById(R.id.feature_hint_text_tv);
        hintText.setText(hint.getHintText());

        TextView actionButton = (TextView) page.findViewById(R.id.feature_hint_action_btn);
        // Without a button the view is GONE rather than INVISIBLE, so it takes no space in the
        // page layout.
        if (hint.hasButton()) {
            actionButton.setText(hint.getButtonText());
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(v -> {
                // Checked at click time, so with a null listener the button does nothing instead
                // of throwing.
                if (listener != null) {
                    listener.onFeatureHintAction();
                }
            });
        } else {
            actionButton.setVisibility(View.GONE);
        }

        page.findViewById(R.id.feature_hint_close_btn).setOnClickListener(v -> {
            if (listener != null) {
                listener.onFeatureHintDismissed();
            }
        });

        // The pager expects instantiateItem to add the page to the container itself. The returned
        // page is what destroyItem and isViewFromObject later receive.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
