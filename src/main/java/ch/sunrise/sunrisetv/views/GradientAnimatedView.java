/*
 * Drives a gradient animation on a background HandlerThread: every 25 ms the handler advances
 * elapsed time, updates gradient positions, and posts a progress callback plus invalidate to the
 * UI thread. Progress is elapsed divided by 3500 ms, so the final state comes after 140 ticks. A
 * size change restarts the animation, and stopAnimation quits the thread's looper.
 */
package ch.sunrise.sunrisetv.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

/**
 * A Gradient View which animates its state with the elapsed time.
 * After 3.5 seconds the view reaches its final state and notifies the {@link AnimationListener}.
 */
public class GradientAnimatedView extends GradientView
{
    /**
     * Milliseconds of animation so far, advanced only on the handler thread.
     */
    private int elapsed;
    private boolean finished = false;

    private AnimationListener listener;

    private boolean running;
    private AnimationHandler handler;

    private class AnimationHandler extends Handler
    {
        private GradientAnimatedView owner;

        AnimationHandler(Looper looper, GradientAnimatedView owner)
        {
            super(looper);
            this.owner = owner;
            // The first tick is queued immediately, so the animation starts as soon as the handler
            // exists.
            this.sendEmptyMessage(0);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // Runs off the UI thread; drawing happens later through the posted invalidate.
            updateGradient();
            if (!finished && updateGradientPositions())
            {
                finished = true;
                owner.post(() -> {
                    if (listener != null)
                    {
                        listener.onFinished();
                        running = false;
                    }
                });
            }

            elapsed += 25;

            // View work is posted to the UI thread because this handler runs on the background
            // looper.
            owner.post(() -> {
                if (listener != null)
                {
                    listener.onProgress(getProgress());
                }
                invalidate();
            });

            if (!finished)
            {
                // Reschedules itself every 25 ms until the final state is reached.
                sendEmptyMessageDelayed(0, 25);
            }
        }
    }

    public interface AnimationListener
    {
        void onStart();

        void onProgress(float progress);

        void onFinished();
    }

    public GradientAnimatedView(Context context)
    {
        super(context);
    }

    public GradientAnimatedView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GradientAnimatedView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private void startAnimation()
    {
        if (listener != null)
        {
            listener.onStart();
        }

        // Stopping first quits any previous thread so two handlers never advance elapsed at once.
        stopAnimation();

        elapsed = 0;
        finished = false;

        // Each start creates a new thread; stopAnimation quits its looper to end it.
        HandlerThread gradientThread = new HandlerThread("GradientThread");
        gradientThread.start();
        handler = new AnimationHandler(gradientThread.getLooper(), this);
        running = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Every size change restarts from zero, since positions depend on the display height.
        startAnimation();
    }

    public boolean initGradientConfig()
    {
        return finished;
    }

    /**
     * Moves the gradient positions according to the progress.
     *
     * @return true once the final state is reached
     */
    private boolean updateGradientPositions()
    {
        float progress = getProgress();

        if (progress < 1f)
        {
            // At elapsed 1750, progress is 0.5: height becomes twice heightPixels, the first
            // position is -1 - 0.25 * -0.3 = -0.925, and the last is 1.5^0.875, about 1.426.
            gradientHeight = getDisplayMetrics().heightPixels / progress;
            gradientPositions[0] = -1 - progress / 2f * -0.3F;
            gradientPositions[gradientPositions.length - 1] = (float) Math.pow(2 - progress, 0.875);
            return false;
        }
        else
        {
            // Final state reached
            gradientPositions[0] = -0.3F;
            gradientPositions[gradientPositions.length - 1] = 1f;
            return true;
        }
    }

    private float getProgress()
    {
        // For example, 875 ms gives 0.25; 3500 ms or more gives 1 or above, the final state.
        return elapsed / 3500F;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        paint.setShader(gradient);

        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
    }

    public void setGradientListener(AnimationListener listener)
    {
        this.listener = listener;
    }

    public void restart()
    {
        if (!running)
        {
            startAnimation();
        }
    }

    public void stopAnimation()
    {
        if (handler != null) {
            // Dropping queued messages before quitting keeps a pending tick from running.
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
        }

        running = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();

        // Clearing the listener makes any still-posted runnables skip their callbacks.
        listener = null;

        super.onDetachedFromWindow();
    }
}
