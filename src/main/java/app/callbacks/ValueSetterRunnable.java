/*
 * Passes a result to ValueCallback.onResult as start, end, interval and flag. Slot 0 of each array
 * is read when run executes, not at construction, so values written in between are the ones
 * passed. Each array needs at least one element.
 */
package app.callbacks;

public final class ValueSetterRunnable implements Runnable {

    public final ValueCallback owner;
    public final boolean[] flags;
    public final long[] endTimes;
    public final long[] startTimes;
    public final long[] intervals;

    public ValueSetterRunnable(ValueCallback owner, long[] startTimes, long[] endTimes, long[] intervals, boolean[] flags) {
        this.owner = owner;
        this.flags = flags;
        this.endTimes = endTimes;
        this.startTimes = startTimes;
        this.intervals = intervals;
    }

    @Override
    public void run() {
        owner.onResult(startTimes[0], endTimes[0], intervals[0], flags[0]);
    }
}
