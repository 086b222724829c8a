/*
 * Reports the first cell of each shared array to the owner's onResult when run, so whatever other
 * code has stored there by then is what gets delivered.
 */
package app.callbacks;

public final class ValueCallRunnable implements Runnable
{
    public final boolean[] enabled;
    public final long[] startTimes;
    public final long[] counts;
    public final long[] endTimes;
    public final ValueCallback owner;

    public ValueCallRunnable(final ValueCallback owner, final long[] startTimes, final long[] endTimes, final long[] counts,
                             final boolean[] enabled)
    {
        this.owner = owner;
        this.startTimes = startTimes;
        this.endTimes = endTimes;
        this.counts = counts;
        this.enabled = enabled;
    }
    
    @Override
    public void run()
    {
        // Each array must hold at least one element.
        this.owner.onResult(this.startTimes[0], this.endTimes[0], this.counts[0], this.enabled[0]);
    }
}
