/*
 * Android CountDownTimer that rewrites a device card's status text every 500 ms with the time left
 * before turn-off. It stores the remaining milliseconds in the holder for buildUI's drift check,
 * and when it ends it shows status_off and clears the holder's timer.
 */
package app.device;

import android.content.Context;
import android.os.CountDownTimer;

import com.sylemex.zalnovel.R;

import device.ui.DeviceCardViewHolder;

public final class TurnOffCountdown extends CountDownTimer
{

    public final DeviceCardViewHolder holder;
    public final Context context;

    public TurnOffCountdown(long millisInFuture, DeviceCardViewHolder holder, Context context)
    {
        super(millisInFuture, 500L);
        this.holder = holder;
        this.context = context;
    }

    /**
     * Countdown for a row whose context is the one its status text belongs to.
     */
    public TurnOffCountdown(long millisInFuture, DeviceCardViewHolder holder)
    {
        this(millisInFuture, holder, holder.statusText.getContext());
    }

    @Override
    public final void onFinish()
    {
        holder.statusText.setText(context.getString(R.string.status_off));
        // Clearing the reference lets the next bind start a fresh countdown instead of comparing
        // against a finished one.
        holder.countDownTimer = null;
    }

    @Override
    public final void onTick(long millisUntilFinished)
    {
        holder.remainingMillis = millisUntilFinished;
        String s = "";
        // Whole seconds are split into hours, minutes and seconds, and zero parts are left out:
        // 3725000 ms gives "1h 2m 5s" and 60000 ms gives just "1m".
        int i = (int)(millisUntilFinished / 1000L);
        if (i >= 3600)
        {
            s = (new StringBuilder()).append("").append(i / 3600).append("h").toString();
            i %= 3600;
        }
        String s1 = s;
        if (i >= 60)
        {
            if (s.length() > 0)
            {
                s = (new StringBuilder()).append(s).append(" ").toString();
            }
            s1 = (new StringBuilder()).append(s).append(i / 60).append("m").toString();
            i %= 60;
        }
        s = s1;
        if (i > 0)
        {
            if (s1.length() > 0)
            {
                s = (new StringBuilder()).append(s1).append(" ").toString();
            }
            s = (new StringBuilder()).append(s).append(i).append("s").toString();
        }
        holder.statusText.setText(context.getResources().getString(R.string.device_timer_turn_off, new Object[] {
            s
        }));
    }
}
