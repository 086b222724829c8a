package location;

import android.content.Context;

import com.google.android.gms.common.api.b_2;

/** The activity recognition client; calls go through its connection h. */
public final class RecognitionClient extends b_2 {
    /**
     * Only hands the context on; this class adds no calls.
     */
    public RecognitionClient(Context context) {
        super(context);
    }
}
