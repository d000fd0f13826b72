/*
 * An image button that shows a download's state: one icon per state, drawn over either an idle
 * background or the pie-chart progress drawable. Each show method cancels any running animation,
 * sets the state, and swaps the icon and the background. setProgressAnimated moves the drawable's
 * progress over 600 ms through progressProperty, and when an animation ends onAnimationEnd resets
 * the icon to match the current state. State, progress and max are written to ProgressSavedState
 * and restored when the view is recreated.
 */
package ch.sunrise.sunrisetv.views.download2go;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.util.Property;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import ch.sunrise.sunrisetv.R;

public class CircularProgressButton extends AppCompatImageButton implements Animator.AnimatorListener {

    private static final Interpolator interpolator = new LinearInterpolator();

    public enum ButtonState {
        IDLE(0),
        STARTED(1),
        FINISHED(2),
        FAILED(3);

        /**
         * Any code other than 1, 2 or 3 falls back to IDLE, so an unexpected value read from a
         * parcel still gives a valid state.
         */
        public static ButtonState fromCode(int code) {
            switch (code) {
                case 1:
                    return STARTED;
                case 2:
                    return FINISHED;
                case 3:
                    return FAILED;

                default:
                case 0:
                    return IDLE;
            }
        }

        private final int code;

        ButtonState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private CircleProgressDrawable progressDrawable;
    private ObjectAnimator animator;

    private ButtonState state;

    private int backgroundColor;

    private Drawable defaultDrawable;
    private Drawable startedDrawable;
    private Drawable finishedDrawable;
    private Drawable failedDrawable;
    private Drawable idleBackground;

    public CircularProgressButton(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, 0);
    }

    private void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        int progressColor = Color.WHITE;

        backgroundColor = ContextCompat.getColor(context, android.R.color.transparent);

        if (attrs != null) {
            // Attributes are read by raw index into the styleable array, so each index must match
            // the declared order of the CircularProgressButton styleable.
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressButton, defStyleAttr, 0);
            progressColor = typedArray.getColor(5, Color.WHITE);
            backgroundColor = typedArray.getColor(4, backgroundColor);
            defaultDrawable = typedArray.getDrawable(3);
            startedDrawable = typedArray.getDrawable(6);
            finishedDrawable = typedArray.getDrawable(2);
            failedDrawable = typedArray.getDrawable(1);
            idleBackground = typedArray.getDrawable(0);
            // Without an idle background attribute, the background already applied by the
            // superclass constructor is kept, so the setBackground call below leaves it unchanged.
            if (idleBackground == null) {
                idleBackground = getBackground();
            }
            typedArray.recycle();
        }

        // When attrs is null the colors stay white on transparent and every state drawable stays
        // null.
        progressDrawable = new CircleProgressDrawable();
        progressDrawable.setProgressColor(progressColor);
        progressDrawable.setBackgroundColor(backgroundColor);

        setBackground(idleBackground);

        if (defaultDrawable != null) {
            setImageDrawable(defaultDrawable);
        }

        state = ButtonState.IDLE;
    }

    private void cancelAnimation() {
        if (null != animator && animator.isRunning()) {
            animator.cancel();
        }
    }

    public void showRetry() {
        cancelAnimation();

        state = ButtonState.FAILED;

        if (null != failedDrawable) {
            setImageDrawable(failedDrawable);
        }

        setBackground(progressDrawable);
        // Progress equal to max covers the whole disc in the progress color.
        progressDrawable.setProgress(progressDrawable.getMaxProgress());

        invalidate();
    }

    public void showDownloaded() {
        cancelAnimation();

        state = ButtonState.FINISHED;

        // The animator was cancelled just above, so isStarted is false here and the finished icon
        // is set whenever it exists.
        if (null != finishedDrawable && (animator == null || !animator.isStarted())) {
            setImageDrawable(finishedDrawable);
        }

        setBackground(progressDrawable);
        progressDrawable.setProgress(progressDrawable.getMaxProgress());

        invalidate();
    }

    public void showDownloadIcon() {
        cancelAnimation();

        state = ButtonState.IDLE;

        if (null != defaultDrawable) {
            setImageDrawable(defaultDrawable);
        }

        invalidate();
    }

    public void showProgress() {
        cancelAnimation();

        state = ButtonState.STARTED;

        // Unlike the other show methods there is no null check, so a missing started drawable
        // clears the icon.
        setImageDrawable(startedDrawable);
        setBackground(progressDrawable);
    }

    public void showDeleted() {
        cancelAnimation();

        state = ButtonState.IDLE;

        setImageDrawable(defaultDrawable);
        setBackground(idleBackground);

        // Animates the drawable's progress from its current value down to zero over 600 ms while
        // the idle background is shown.
        animator = ObjectAnimator.ofFloat(progressDrawable, progressProperty, 0f);
        animator.setInterpolator(interpolator);
        animator.setDuration(600);
        animator.start();
        // The listener is attached after start; only onAnimationEnd has a body, and it still runs
        // when this animation finishes.
        animator.addListener(this);

        invalidate();
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (state == ButtonState.FINISHED && finishedDrawable != null) {
            setImageDrawable(finishedDrawable);
        } else if (state == ButtonState.STARTED && startedDrawable != null) {
            setImageDrawable(startedDrawable);
        } else if (state == ButtonState.FAILED && failedDrawable != null) {
            setImageDrawable(failedDrawable);
        } else if (defaultDrawable != null) {
            setImageDrawable(defaultDrawable);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States saved by other code go straight to the superclass.
        if (!(state instanceof ProgressSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        ProgressSavedState progressSavedState = (ProgressSavedState) state;
        super.onRestoreInstanceState(progressSavedState.getSuperState());

        this.state = progressSavedState.state;
        // STARTED animates from the new drawable's progress to the saved value, and FINISHED fills
        // the disc. All other states go through showDeleted, which sets IDLE, so a saved FAILED
        // comes back as IDLE.
        switch (this.state) {
            case STARTED:
                setProgress(progressSavedState.progress);
                break;
            case FINISHED:
                showDownloaded();
                break;
            default:
                showDeleted();
        }
        progressDrawable.setMaxProgress(progressSavedState.maxProgress);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        ProgressSavedState progressSavedState = new ProgressSavedState(superState);
        // Progress and max are read from the drawable, which holds the values that are actually
        // drawn.
        progressSavedState.progress = progressDrawable.getProgress();
        progressSavedState.maxProgress = progressDrawable.getMaxProgress();
        progressSavedState.state = this.state;
        return progressSavedState;
    }

    public void setMaxProgress(float maxProgress) {
        progressDrawable.setMaxProgress(maxProgress);
        invalidate();
    }

    public void setProgress(float progress) {
        setProgressAnimated(progress, true);
    }

    public void setProgressAnimated(float progress, boolean animated) {
        // Reapplies the attribute background color on each progress update.
        progressDrawable.setBackgroundColor(backgroundColor);

        // Cancelling first stops two animators from writing progress at once; the cancel also
        // triggers onAnimationEnd.
        if (null != animator) {
            animator.cancel();
        }

        if (animated) {
            // Starts from the drawable's current progress; for example, going from 20 to 60 with
            // max 100 moves the sweep linearly from 72 to 216 degrees over 600 ms.
            animator = ObjectAnimator.ofFloat(progressDrawable, progressProperty, progress);
            animator.setInterpolator(interpolator);
            animator.setDuration(600);
            animator.start();
            animator.addListener(this);
        } else {
            progressDrawable.setProgress(progress);
        }

        invalidate();
    }

    public boolean isProgressShown() {
        return this.state == ButtonState.STARTED;
    }

    /**
     * ObjectAnimator reads the start value through get and writes each frame through set, and set
     * calls setProgress, which invalidates the drawable.
     */
    private Property<CircleProgressDrawable, Float> progressProperty = new Property<CircleProgressDrawable, Float>(Float.class, "progress") {
        @Override
        public Float get(CircleProgressDrawable progressDrawable) {
            return progressDrawable.getProgress();
        }

        @Override
        public void set(CircleProgressDrawable progressDrawable, Float value) {
            progressDrawable.setProgress(value);
        }
    };

    /**
     * The parcel holds progress, max and the state code, in that order; the Parcel constructor
     * must read them in the same order that writeToParcel writes them.
     */
    static class ProgressSavedState extends BaseSavedState {

        public static final Parcelable.Creator<ProgressSavedState> CREATOR = new Creator<ProgressSavedState>() {

            @Override
            public ProgressSavedState createFromParcel(Parcel source) {
                return new ProgressSavedState(source);
            }

            @Override
            public ProgressSavedState[] newArray(int size) {
                return new ProgressSavedState[size];
            }
        };

        ButtonState state;
        float progress;
        float maxProgress;


        ProgressSavedState(Parcelable superState){
            super(superState);
        }

        private ProgressSavedState(Parcel parcel){
            super(parcel);
            this.progress = parcel.readFloat();
            this.maxProgress = parcel.readFloat();
            // The state is stored as its int code and mapped back through fromCode, so unknown
            // codes become IDLE.
            this.state = ButtonState.fromCode(parcel.readInt());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(progress);
            dest.writeFloat(maxProgress);
            dest.writeInt(state.getCode());
        }
    }
}
