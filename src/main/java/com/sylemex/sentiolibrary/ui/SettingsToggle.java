package com.sylemex.sentiolibrary.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.zalnovel.R;

import java.util.concurrent.Semaphore;

import api.UiActionTask;
import app.callbacks.ToggleUpdateTask;
import app.device.RollerDevice;
import app.reservations.tasks.DeviceActionTask;
import device.ui.SettingsAnimationRunnable;
import device.ui.SettingsLockRunnable;

/**
 * On/off switch of a device card. A tap on the right half turns the device on (or opens a
 * roller), a tap on the left half turns it off (or closes a roller), a tap on the middle stops a
 * roller. While the action runs the circle waits in the middle with a progress on the side asked
 * for; applyState then moves the circle to the side of the device's state. Only one action runs
 * at a time: DeviceActionTask takes stateSemaphore, the end of the closing animation gives it back.
 */
public class SettingsToggle extends FrameLayout
{
    /** Read by callers before applyState; the toggle has no other default. */
    public static int DEFAULT_VALUE = 0;

    public final Context context;
    public final ToggleHolder views;
    public final Semaphore stateSemaphore = new Semaphore(1);
    public Device device;
    /** The device's state as the toggle shows it: true is on (circle right). */
    public boolean state;
    /** True while the device is neither on nor off (setState(null)). */
    public boolean neither;
    /** The state asked for by the last tap. */
    public boolean requestedState;
    public float toggleWidth;
    public float circleRadius;
    /** The oval shown now, and the one to show when the running animation ends. */
    public View activeView;
    public View inactiveView;

    public SettingsToggle(Context context)
    {
        this(context, null);
    }

    public SettingsToggle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        // The parts have no size of their own, so the toggle keeps at least 64 x 32 dp.
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (64 * density));
        setMinimumHeight((int) (32 * density));
        this.views = new ToggleHolder(this);
        this.activeView = this.views.greyOval;
        this.views.root.setOnTouchListener(new TouchListener(this));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        this.toggleWidth = w;
        this.circleRadius = h / 2.0F;
        android.view.ViewGroup.LayoutParams params = this.views.toggleCircle.getLayoutParams();
        params.width = h;
        this.views.toggleCircle.setLayoutParams(params);
        this.views.toggleCircle.setX(this.neither ? centerX() : circleX(this.state));
    }

    public Device getDevice()
    {
        return this.device;
    }

    public void setDevice(Device device)
    {
        this.device = device;
        // A roller has a middle position (stop), shown by the pause icon.
        this.views.pauseIcon.setVisibility(device instanceof RollerDevice ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the state shown, without animation of the circle; the oval fades to its colour. Null
     * is neither on nor off (a roller that stopped between its ends): the circle waits in the
     * middle on the grey oval.
     */
    public void setState(Boolean on)
    {
        this.neither = on == null;
        this.state = on != null && on;
        if (this.stateSemaphore.availablePermits() > 0)
            this.views.toggleCircle.setX(this.neither ? centerX() : circleX(this.state));
        new Handler(Looper.getMainLooper()).post(new ToggleUpdateTask(2, this, this.state));
    }

    /**
     * Ends an action that went towards side (0 left/off, 1 right/on): hides that side's progress
     * and moves the circle to the side of the current state. The end of the move re-enables the
     * toggle, frees stateSemaphore and shows the oval of the state.
     */
    public void applyState(int side)
    {
        this.neither = false;
        if (side == 0)
            this.views.leftProgress.setVisibility(View.GONE);
        else
            this.views.rightProgress.setVisibility(View.GONE);
        this.views.centerProgress.setVisibility(View.GONE);

        this.inactiveView = this.state ? this.views.blueOval : this.views.greyOval;
        if (this.activeView == this.inactiveView)
            this.inactiveView = this.state ? this.views.blueOvalSecond : this.views.greyOvalSecond;

        ObjectAnimator animator = ObjectAnimator.ofFloat(this.views.toggleCircle, "x",
                this.views.toggleCircle.getX(), circleX(this.state));
        animator.addListener(new ToggleAnimationEnd(this));
        animator.setDuration(250L).start();
    }

    /** Cross-fades from one oval to another over duration ms. */
    public void swapViews(View from, View to, int duration)
    {
        if (to == null || from == to)
            return;
        to.setAlpha(0.0F);
        to.setVisibility(View.VISIBLE);
        to.animate().alpha(1.0F).setDuration(duration).setListener(null);
        if (from != null)
            from.animate().alpha(0.0F).setDuration(duration).setListener(new HideOnEnd(from));
    }

    /** Starts the action a tap asked for: the circle goes to the middle, then the task runs. */
    public void onTapped(float x)
    {
        if (this.device == null || this.toggleWidth <= 0)
            return;
        this.views.root.setClickable(false);
        this.views.root.setEnabled(false);

        float third = this.toggleWidth / 3.0F;
        if (this.device instanceof RollerDevice && x > third && x < 2 * third)
        {
            new Handler(Looper.getMainLooper()).post(new SettingsLockRunnable(this, 0));
            return;
        }
        this.requestedState = x >= this.toggleWidth / 2.0F;
        new Handler(Looper.getMainLooper()).post(new SettingsAnimationRunnable(this, 0));
    }

    public final float circleX(boolean on)
    {
        return on ? this.toggleWidth - 2.0F * this.circleRadius : 0.0F;
    }

    public final float centerX()
    {
        return this.toggleWidth / 2.0F - this.circleRadius;
    }

    /** The views of the toggle, built in code: two pairs of ovals, the circle, progress and pause. */
    public static final class ToggleHolder
    {
        public final FrameLayout root;
        public final FrameLayout layout;
        public final View greyOval;
        public final View greyOvalSecond;
        public final View blueOval;
        public final View blueOvalSecond;
        public final View toggleCircle;
        public final ProgressBar leftProgress;
        public final ProgressBar rightProgress;
        public final ProgressBar centerProgress;
        public final ImageView pauseIcon;

        public ToggleHolder(SettingsToggle toggle)
        {
            Context context = toggle.getContext();
            this.root = toggle;
            this.layout = toggle;
            this.greyOval = oval(context, context.getColor(R.color.grey_text), View.VISIBLE);
            this.greyOvalSecond = oval(context, context.getColor(R.color.grey_text), View.GONE);
            this.blueOval = oval(context, context.getColor(R.color.blue_actionbar), View.GONE);
            this.blueOvalSecond = oval(context, context.getColor(R.color.blue_actionbar), View.GONE);
            toggle.addView(this.greyOval);
            toggle.addView(this.greyOvalSecond);
            toggle.addView(this.blueOval);
            toggle.addView(this.blueOvalSecond);

            this.pauseIcon = new ImageView(context);
            this.pauseIcon.setImageResource(android.R.drawable.ic_media_pause);
            this.pauseIcon.setVisibility(View.GONE);
            toggle.addView(this.pauseIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(context.getColor(R.color.white));
            this.toggleCircle = new View(context);
            this.toggleCircle.setBackground(circle);
            toggle.addView(this.toggleCircle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

            this.leftProgress = progress(context);
            this.rightProgress = progress(context);
            this.centerProgress = progress(context);
            toggle.addView(this.leftProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
            toggle.addView(this.rightProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
            toggle.addView(this.centerProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }

        private static View oval(Context context, int color, int visibility)
        {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(1000.0F);
            shape.setColor(color);
            View view = new View(context);
            view.setBackground(shape);
            view.setVisibility(visibility);
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return view;
        }

        private static ProgressBar progress(Context context)
        {
            ProgressBar bar = new ProgressBar(context);
            bar.setIndeterminate(true);
            bar.setVisibility(View.GONE);
            return bar;
        }
    }

    /** Passes a tap's position to the toggle. */
    public static final class TouchListener implements View.OnTouchListener
    {
        public final SettingsToggle toggle;

        public TouchListener(SettingsToggle toggle)
        {
            this.toggle = toggle;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (!v.isEnabled())
                return false;
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                v.performClick();
                this.toggle.onTapped(event.getX());
            }
            return true;
        }
    }

    /** End of the closing move: posts the task that re-enables the toggle and swaps the ovals. */
    public static final class ToggleAnimationEnd extends AnimatorListenerAdapter
    {
        public final SettingsToggle toggle;

        public ToggleAnimationEnd(SettingsToggle toggle)
        {
            this.toggle = toggle;
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            new Handler(Looper.getMainLooper()).post(new UiActionTask(2, this));
        }
    }

    /** Holds the toggle for SettingsDispatchRunnable(1), which re-enables it and shows the waiting oval. */
    public static final class Dispatcher
    {
        public final SettingsToggle toggle;

        public Dispatcher(SettingsToggle toggle)
        {
            this.toggle = toggle;
        }
    }

    /** Hides a view when its fade-out ends and restores its alpha. */
    public static final class HideOnEnd extends AnimatorListenerAdapter
    {
        public final View view;

        public HideOnEnd(View view)
        {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            this.view.setVisibility(View.GONE);
            this.view.setAlpha(1.0F);
        }
    }

    /** Runs the device action for the asked state off the main thread. */
    public final void startAction()
    {
        new Thread(new DeviceActionTask(2, this, this.requestedState)).start();
    }
}
