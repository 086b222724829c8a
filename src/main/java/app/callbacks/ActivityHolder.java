package app.callbacks;

import com.sylemex.zalnovel.utils.ZalnovelActivity;

/**
 * Holds the parent of the given holder, cast to ZalnovelActivity when constructed.
 */
public final class ActivityHolder
{
    public final ZalnovelActivity activity;

    public ActivityHolder(DeviceHolder helper)
    {
        activity = (ZalnovelActivity) helper.parent;
    }
}
