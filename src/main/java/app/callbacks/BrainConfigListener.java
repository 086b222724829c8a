package app.callbacks;

/**
 * The brain Wi-Fi configuration screen (BrainConnectionConfigActivity) as its tasks hold it; they
 * cast it to the activity where they need one.
 */
public interface BrainConfigListener {}
