/*
 * A two-step picker: the user first chooses less or much time, then toggles genres in a horizontal
 * list, then asks for a search. Touches on the step containers, their overlays and the two time
 * options all feed one GestureDetector, whose taps and horizontal flings choose a time or switch
 * steps. Clicks on continue, search and genre items go through onClick. The selection (time mode,
 * genre set, step and first visible genre position) is pushed to an AgentListener after clicks and
 * list scrolls, and the search button also saves it to Prefs. The constructor only sets
 * orientation and the tablet flag, so initDefault, initWithStep or initViews must run before any
 * other method touches the child views.
 */
package ch.sunrise.sunrisetv.views.agent;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.adapters.GenreAdapter;
import ch.sunrise.sunrisetv.adapters.GenreButtonAdapter;
import ch.sunrise.sunrisetv.adapters.SpacingItemDecoration;
import ch.sunrise.sunrisetv.anim.WidthAnimation;
import ch.sunrise.sunrisetv.model.Genre;
import ch.sunrise.sunrisetv.prefs.DisplayUtils;
import ch.sunrise.sunrisetv.prefs.Prefs;

import java.util.HashSet;
import java.util.List;

public class AgentView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * View that received the latest touch; GestureListener reads it to decide what a tap means.
     */
    private View touchedView;

    /**
     * Amount of viewing time chosen in step one; UNDEFINED means nothing was passed in, and
     * bindState then falls back to the saved choice.
     */
    public enum TimeMode {
        LESS("little"),
        MUCH("much"),
        UNDEFINED("");

        private String label;

        TimeMode(String s) {
            label = s;
        }

        public String getLabel() {
            return label;
        }

    }

    /**
     * Which of the two panels is expanded: TIME is the time choice, GENRE the genre list.
     */
    public enum Step {
        TIME,
        GENRE
    }

    /**
     * Receives the current selection and the search request from the view.
     */
    public interface AgentListener {
        /**
         * Called with the full current state rather than a delta, so the receiver can store it as
         * is.
         */
        void onSelectionChanged(TimeMode timeMode, HashSet<String> genres, Step step, int scrollPosition);

        void onSearchRequested();
    }

    private AppCompatCheckedTextView muchTimeView;
    private AppCompatCheckedTextView lessTimeView;

    /**
     * Genre strings currently checked; the same set instance is handed to the list adapter in
     * bindState.
     */
    private HashSet<String> selectedGenres;

    private TimeMode timeMode;

    private Step step = Step.TIME;
    private AgentListener listener;

    private LinearLayout step1Container;
    private View timesContainer;
    private LinearLayout step2Container;
    private View step1Overlay;
    private View step2Overlay;
    private TextView step2Title;
    private RecyclerView genreList;
    private View step2SearchButton;


    private TextView step1Title;
    private TextView step1Continue;
    private TextView headerText;
    private TextView resultsText;

    /**
     * Genre list shown in step two, read from Prefs without the adult genres.
     */
    private List<Genre> genres;
    private boolean tablet;
    /**
     * Target width of the step-one panel, recomputed by measureStepWidth.
     */
    private int step1Width;
    /**
     * Width of the collapsed step-one panel, which equals the icon size plus two small margins.
     */
    private int step2Width;
    /**
     * Once set to true, measureStepWidth returns at once and keeps the last computed widths.
     */
    private boolean animating;
    /**
     * First visible genre item; -1 until the first scroll is dispatched, so that first scroll is
     * always reported.
     */
    private int scrollPosition = -1;
    /**
     * X of the last touch event other than a cancel, reused when a cancel is turned into an up.
     */
    private float lastTouchX;
    private ImageView timeIcon;
    private GestureDetector gestureDetector;
    private int screenWidth;

    public AgentView(Context context) {
        super(context);
        setup(context);
    }

    /**
     * Hides the results count (-1) and disables the search button, then reports the state before
     * the search request so the receiver searches with the latest selection. Nothing happens
     * without a listener.
     */
    public void startSearch() {
        if (listener != null) {
            setResultsCount(-1);
            step2SearchButton.setEnabled(false);
            listener.onSelectionChanged(timeMode, selectedGenres, step, scrollPosition);
            listener.onSearchRequested();
        }
    }

    /**
     * Handles the continue button, the search button and genre items, which the adapter wires to
     * this listener.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agent_step1_continue_tv:
                setStepAnimated(Step.GENRE);
                break;
            case R.id.agent_step2_search_btn:
                // Remember selection
                Prefs.requireInstance().saveDiscoverSettings(step, timeMode, selectedGenres, scrollPosition);
                startSearch();
                break;
            case R.id.agent_genre_fl:
                // The checked state is read before it is flipped: an unchecked item is added to
                // the set and a checked one removed, then the view is toggled.
                boolean checked = ((Checkable) v).isChecked();
                String genre = (String) v.getTag();
                if (!checked) {
                    selectedGenres.add(genre);
                } else {
                    selectedGenres.remove(genre);
                }
                ((Checkable) v).setChecked(!checked);
                // Search stays disabled while no genre is selected.
                step2SearchButton.setEnabled(!selectedGenres.isEmpty());
                break;
            default:
                break;
        }

        // The search button is skipped here because startSearch already reported the state.
        if (listener != null && v.getId() != R.id.agent_step2_search_btn) {
            listener.onSelectionChanged(timeMode, selectedGenres, step, scrollPosition);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the listener stops callbacks after detach; setAgentListener must be called
        // again if the view is reattached.
        listener = null;
        super.onDetachedFromWindow();
    }


    /**
     * Every touch on the registered views goes to the gesture detector and is consumed by
     * returning true.
     */
    public boolean onTouch(View v, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancel is replaced by an up at the last known X, so the detector gets an ending
            // event and can still complete a tap or fling.
            ev = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_UP, lastTouchX, ev.getY(), ev.getMetaState());
        } else {
            lastTouchX = ev.getX();
        }
        touchedView = v;
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    public void setAgentListener(AgentListener listener) {
        this.listener = listener;
    }

    /**
     * Jumps straight to the end state of setStepAnimated without animating. It returns early for
     * null or for the step already current.
     */
    public void setStep(Step s) {
        if (s == null || step == s) return;
        step = s;
        // step is assigned first because measureStepWidth picks its width by the current step.
        measureStepWidth(false);
        switch (s) {
            case TIME:
                step1Title.setAlpha(1.0f);

                step1Overlay.setVisibility(View.GONE);
                step1Overlay.setAlpha(0f);

                timesContainer.setAlpha(1f);
                timesContainer.setScaleX(1f);
                timesContainer.setScaleY(1f);
                timesContainer.setTranslationX(0);
                timesContainer.setTranslationY(0);

                step1Continue.setVisibility(View.VISIBLE);
                timeIcon.setVisibility(View.GONE);

                step2Overlay.setVisibility(View.VISIBLE);
                // On tablets the genre panel stays visible but dimmed at 0.3 with search disabled;
                // on phones its parts are hidden by alpha instead.
                if (tablet) {
                    step2Overlay.setAlpha(1f);
                    step2Container.setAlpha(0.3f);
                    step2SearchButton.setEnabled(false);
                } else {
                    step2Overlay.setVisibility(View.GONE);
                    step2Title.setAlpha(0f);
                    step2Container.getLayoutParams().width = step2Width;
                    step2Overlay.setAlpha(0f);
                    genreList.setAlpha(0f);
                    step2SearchButton.setAlpha(0f);
                }
                step1Container.getLayoutParams().width = step1Width;
                break;
            case GENRE:
                step1Title.setAlpha(0f);

                step1Overlay.setVisibility(View.VISIBLE);
                step1Overlay.setAlpha(1f);

                timesContainer.setAlpha(0f);
                timesContainer.setScaleX(.3f);
                timesContainer.setScaleY(.3f);
                // Measured with UNSPECIFIED because the view may not be laid out yet. The offsets
                // are -15% of the width and +70% of the height, e.g. 400x200 gives -60 and +140.
                timesContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                float translationX = timesContainer.getMeasuredWidth() * -.15f;
                float translationY = timesContainer.getMeasuredHeight() * .7f;
                timesContainer.setTranslationX(translationX);
                timesContainer.setTranslationY(translationY);


                step1Continue.setVisibility(View.GONE);
                timeIcon.setVisibility(View.VISIBLE);

                step2Overlay.setVisibility(View.GONE);
                step2Overlay.setAlpha(0f);
                step2Container.setAlpha(1f);

                // Search is enabled only if some genre was already selected.
                step2SearchButton.setEnabled(!selectedGenres.isEmpty());
                if (!tablet) {
                    step2SearchButton.setAlpha(1f);
                    step2Title.setAlpha(1f);
                    step2Container.getLayoutParams().width = step2Width;
                    step2Overlay.setAlpha(1f);
                    genreList.setAlpha(1f);
                    step2SearchButton.setAlpha(1f);
                }
                // The step-one panel collapses to step2Width, the width of the small time icon
                // area.
                step1Container.getLayoutParams().width = step2Width;
                break;
            default:
                break;
        }
    }

    /**
     * Animated step switch. Every animation runs 300 or 400 ms, and end actions change visibility
     * only after a fade finishes.
     */
    private void setStepAnimated(final Step s) {
        step = s;

        // Passing true freezes the widths for later measureStepWidth calls.
        measureStepWidth(true);
        switch (s) {
            case TIME:
                // Widens the step-one panel back to step1Width with a decelerating curve.
                Animation a = new WidthAnimation(step1Container, step1Width);
                a.setInterpolator(new DecelerateInterpolator());
                a.setDuration(400);
                step1Container.startAnimation(a);

                // The overlay stays visible until the fade ends, then is hidden and the continue
                // button returns.
                step1Overlay.animate()
                        .setDuration(400)
                        .alpha(0f)
                        .withEndAction(() -> {
                            step1Overlay.setVisibility(View.GONE);
                            step1Continue.setVisibility(View.VISIBLE);
                            if (!tablet) {
                                step1Title.setVisibility(View.VISIBLE);
                            }
                        })
                        .start();

                step1Title.animate()
                        .setDuration(400)
                        .alpha(1f)
                        .start();

                // Restores the times container to its original place, scale and opacity, undoing
                // the GENRE branch.
                timesContainer.animate()
                        .setDuration(400)
                        .alpha(1f)
                        .setInterpolator(new DecelerateInterpolator())
                        .scaleX(1f)
                        .scaleY(1f)
                        .translationX(0f)
                        .translationY(0f)
                        .start();

                timeIcon.animate()
                        .setDuration(300)
                        .alpha(0f)
                        .start();

                // The overlay is made visible before its fade-in so the alpha change can be seen.
                step2Overlay.setVisibility(View.VISIBLE);
                step2Overlay.animate()
                        .setDuration(400)
                        .alpha(1f)
                        .start();

                step2SearchButton.setEnabled(false);
                if (tablet) {
                    step2Container.animate()
                            .setDuration(400)
                            .alpha(.3f)
                            .start();
                } else {
                    genreList.animate()
                            .setDuration(400)
                            .alpha(0f)
                            .start();

                    step2SearchButton.animate()
                            .setDuration(400)
                            .alpha(0f)
                            .start();

                    // On phones the step-two title is hidden at once, while the list and button
                    // fade out.
                    step2Title.setVisibility(View.INVISIBLE);
                }
                break;
            case GENRE:
                // Shrinks the step-one panel to step2Width, leaving room for the small time icon.
                a = new WidthAnimation(step1Container, step2Width);
                a.setInterpolator(new DecelerateInterpolator());
                a.setDuration(400);
                step1Container.startAnimation(a);

                step1Overlay.setVisibility(View.VISIBLE);
                step1Overlay.animate()
                        .setDuration(400)
                        .alpha(1f)
                        .start();

                step1Continue.setVisibility(View.GONE);

                step1Title.animate()
                        .setDuration(400)
                        .alpha(0f)
                        .start();

                // The offsets use the laid-out size and are applied with the By variants, so they
                // add to any current translation.
                float translationX = timesContainer.getWidth() * -.15f;
                float translationY = timesContainer.getHeight() * .7f;

                timesContainer.animate()
                        .setDuration(300)
                        .alpha(0f)
                        .setInterpolator(new DecelerateInterpolator())
                        .scaleX(.3f)
                        .scaleY(.3f)
                        .translationXBy(translationX)
                        .translationYBy(translationY)
                        .start();

                timeIcon.setVisibility(View.VISIBLE);
                timeIcon.animate()
                        .setDuration(400)
                        .alpha(1f)
                        .start();

                // The step-two overlay is hidden only after its fade-out, and on phones the
                // step-two title appears at that moment.
                step2Overlay.animate()
                        .setDuration(400)
                        .alpha(0f)
                        .withEndAction(() -> {
                            step2Overlay.setVisibility(View.GONE);
                            if (!tablet) {
                                step2Title.setVisibility(View.VISIBLE);
                            }
                        })
                        .start();

                step2Container.animate()
                        .setDuration(400)
                        .alpha(1f)
                        .start();

                step2SearchButton.setEnabled(!selectedGenres.isEmpty());
                if (!tablet) {
                    step1Title.setVisibility(View.INVISIBLE);
                    genreList.animate()
                            .setDuration(400)
                            .alpha(1f)
                            .start();
                    step2SearchButton.animate()
                            .setDuration(400)
                            .alpha(1f)
                            .start();
                }
                break;
        }
    }

    /**
     * Checks exactly one time option, shows the matching small icon and enables continue. The
     * listener is not notified here.
     */
    private void setTime(TimeMode t) {
        switch (t) {
            case LESS:
                lessTimeView.setChecked(true);
                muchTimeView.setChecked(false);
                timeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_wenig_zeit));
                timeMode = TimeMode.LESS;
                break;
            case MUCH:
                lessTimeView.setChecked(false);
                muchTimeView.setChecked(true);
                timeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_mehr_zeit));
                timeMode = TimeMode.MUCH;
                break;
            default:
                break;
        }
        step1Continue.setEnabled(true);
    }

    private void setup(Context context) {
        setOrientation(VERTICAL);
        Resources res = context.getResources();
        // The tablet flag comes from a boolean resource and chooses between the dimmed-panel and
        // the hidden-panel layouts.
        tablet = res.getBoolean(R.bool.is_tablet);
    }

    /**
     * Computes step1Width. On phones it is the screen width minus the collapsed width and
     * horizontal padding, e.g. 1080 - 64 - 32 = 984. On tablets in GENRE it keeps the current
     * measured width.
     */
    private void measureStepWidth(boolean animating) {
        if (this.animating) return;
        this.animating = animating;
        if (step == Step.GENRE) {
            if (tablet) {
                step1Width = step1Container.getMeasuredWidth();
            } else {
                step1Width = screenWidth - step2Width
                        - (getPaddingRight() + getPaddingLeft());
            }
        } else {
            if (tablet) {
                // Only the bounds are decoded, so no bitmap pixels are loaded; the width fits two
                // time icons plus four horizontal margins.
                BitmapFactory.Options bitmapDimens = new BitmapFactory.Options();
                bitmapDimens.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_big_wenig_zeit, bitmapDimens);
                step1Width = bitmapDimens.outWidth * 2
                        + getResources().getDimensionPixelOffset(R.dimen.comeback_agent_margin_horizontal_times) * 4;
            } else {
                step1Width = screenWidth - step2Width
                        - (getPaddingRight() + getPaddingLeft());
            }
        }
    }

    public void setHeaderVisible(boolean visible) {
        headerText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A negative count hides the results text; zero or more shows it in the formatted string.
     */
    public void setResultsCount(int i) {
        if (i >= 0) {
            resultsText.setVisibility(VISIBLE);
            resultsText.setText(getResources().getString(R.string.comeback_tv_discover_results, i));
        } else {
            resultsText.setVisibility(GONE);
        }
    }

    /**
     * Starts at the time step with the saved genres; UNDEFINED makes bindState load the saved
     * time.
     */
    public void initDefault(Context context) {
        HashSet<String> genres = new HashSet<>(Prefs.requireInstance().getDiscoverGenres());
        initViews(context, TimeMode.UNDEFINED, genres, Step.TIME, 0);
    }

    /**
     * Restores the saved genres and scroll position and opens the given step.
     */
    public void initWithStep(Context context, Step step) {
        HashSet<String> genres = new HashSet<>(Prefs.requireInstance().getDiscoverGenres());
        int scrollPosition = Prefs.requireInstance().getDiscoverGenrePosition();
        initViews(context, TimeMode.UNDEFINED, genres, step, scrollPosition);
    }

    /**
     * Inflates the layout, finds the child views and binds state. It must run before the view is
     * used, since the fields it assigns are otherwise null.
     */
    public void initViews(Context context, TimeMode time, HashSet<String> genres, Step step, int scrollPosition) {
        inflate(context, R.layout.view_agent, this);

        Point size = DisplayUtils.getRealDisplaySize(context);
        screenWidth = size.x;
        findViewById(R.id.agent_container).setBackgroundColor(getResources().getColor(R.color.sunrise_weinrot_20));

        // Children never get focus, so input reaches them only through the touch and click
        // listeners set here and in bindState.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        step2Width = getResources().getDimensionPixelSize(R.dimen.fcp_number_icon_size)
                + getResources().getDimensionPixelOffset(R.dimen.comeback_agent_margin_small) * 2;

        this.genres = Prefs.requireInstance().getGenresWithoutAdult();

        headerText = (TextView) findViewById(R.id.agent_header_tv);
        resultsText = (TextView) findViewById(R.id.agent_results_tv);

        step1Container = (LinearLayout) findViewById(R.id.agent_step1_ll);
        step1Overlay = findViewById(R.id.agent_step1_overlay);
        timesContainer = findViewById(R.id.agent_step1_times_container);
        lessTimeView = (AppCompatCheckedTextView) findViewById(R.id.agent_step1_less_time_tv);
        muchTimeView = (AppCompatCheckedTextView) findViewById(R.id.agent_step1_much_time_tv);
        timeIcon = (ImageView) findViewById(R.id.agent_step1_time_small);
        timeIcon.setVisibility(GONE);

        step2Container = (LinearLayout) findViewById(R.id.agent_step2_ll);
        step2Overlay = findViewById(R.id.agent_step2_overlay);
        genreList = (RecyclerView) findViewById(R.id.agent_step2_genre_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        genreList.setLayoutManager(layoutManager);
        genreList.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.comeback_discover_divider_size)));
        // Each scroll event goes through dispatchScrollPosition, which reports only changes of the
        // first visible item.
        genreList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                dispatchScrollPosition();
            }
        });

        step1Title = (TextView) findViewById(R.id.agent_step1_title_tv);
        step2Title = (TextView) findViewById(R.id.agent_step2_title_tv);
        step1Continue = (TextView) findViewById(R.id.agent_step1_continue_tv);
        step1Continue.setOnClickListener(this);

        step2SearchButton = findViewById(R.id.agent_step2_search_btn);
        step2SearchButton.setOnClickListener(this);

        // bindState needs the views found above and must run before the step layout below reads
        // selectedGenres.
        bindState(context, time, genres, scrollPosition);

        // Tablets only dim the genre panel; phones size the step-one panel to fill the screen
        // beside the collapsed area.
        if (tablet) {
            step2Container.setAlpha(.3f);
        } else {
            measureStepWidth(true);
            step1Container.getLayoutParams().width = step1Width;
        }

        // setStep returns early when asked for the step already held, and the field starts at
        // TIME, so TIME needs only the phone fade setup here.
        if (step != Step.TIME) {
            setStep(step);
        } else if (!tablet) {
            genreList.setAlpha(0f);
            step2SearchButton.setAlpha(0f);
        }

        // The detector is created before any touch listener that forwards events to it.
        gestureDetector = new GestureDetector(context, new GestureListener());

        step1Container.setOnTouchListener(this);
        step1Overlay.setOnTouchListener(this);
        step2Container.setOnTouchListener(this);
        step2Overlay.setOnTouchListener(this);
        lessTimeView.setOnTouchListener(this);
        muchTimeView.setOnTouchListener(this);
    }

    /**
     * Also usable on its own to rebind a new selection to views that are already inflated.
     */
    public void bindState(Context context, TimeMode timeMode, HashSet<String> selectedGenres, int position) {

        // Restore selected time
        if (timeMode == TimeMode.UNDEFINED) {
            this.timeMode = Prefs.requireInstance().getDiscoverTime();
        } else {
            this.timeMode = timeMode;
        }

        lessTimeView.setChecked(this.timeMode == TimeMode.LESS);
        muchTimeView.setChecked(this.timeMode == TimeMode.MUCH);
        // Continue is enabled only when one of the two time options is checked.
        step1Continue.setEnabled(lessTimeView.isChecked() || muchTimeView.isChecked());

        // Restore selected genres
        this.selectedGenres = selectedGenres;
        step2SearchButton.setEnabled(!this.selectedGenres.isEmpty());


        // A new adapter replaces the old one, so rebinding refreshes every item's checked state.
        GenreAdapter genreListAdapter = new GenreButtonAdapter(genres, this.selectedGenres, context);
        genreListAdapter.setClickListener(this);
        genreList.setHasFixedSize(true);
        genreList.setAdapter(genreListAdapter);

        // Restore scroll position
        if (position > 0) {
            genreList.scrollToPosition(position);
        }
    }

    /**
     * Reads the first visible item from the horizontal layout manager and notifies only when it
     * differs from the stored value.
     */
    private void dispatchScrollPosition() {
        int firstVisibleItemPosition = ((LinearLayoutManager) genreList.getLayoutManager()).findFirstVisibleItemPosition();
        if (firstVisibleItemPosition != this.scrollPosition) {
            this.scrollPosition = firstVisibleItemPosition;
            if (listener != null) {
                listener.onSelectionChanged(timeMode, selectedGenres, step, scrollPosition);
            }
        }
    }

    /**
     * Turns taps and flings into step and time changes based on touchedView.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap on the step-one area returns to TIME only from GENRE; a tap on step two moves
            // forward only once a time is chosen.
            if (touchedView == step1Container || touchedView == step1Overlay) {
                if (step == Step.GENRE)
                    setStepAnimated(Step.TIME);
            } else if (touchedView == step2Container || touchedView == step2Overlay) {
                if (step == Step.TIME && step1Continue.isEnabled())
                    setStepAnimated(Step.GENRE);
            } else if (touchedView == lessTimeView) {
                setTime(TimeMode.LESS);
            } else if (touchedView == muchTimeView) {
                setTime(TimeMode.MUCH);
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // The drag direction alone decides: left to right goes back to TIME, right to left
            // moves to GENRE if continue is enabled. Equal X does nothing, and which view was
            // touched does not matter.
            if (event1.getX() < event2.getX()) {
                if (step == Step.GENRE)
                    setStepAnimated(Step.TIME);
            } else if (event1.getX() > event2.getX()) {
                if (step == Step.TIME && step1Continue.isEnabled())
                    setStepAnimated(Step.GENRE);
            }

            return true;
        }
    }
}
