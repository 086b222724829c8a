package util;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.util.EventLogger;

/** Logs the player's events and the tracks chosen by its track selector (ExoPlayer's EventLogger). */
public class PlaybackLogger extends EventLogger {

    public PlaybackLogger(MappingTrackSelector trackSelector) {
        super(trackSelector);
    }
}
