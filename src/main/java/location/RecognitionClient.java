package location;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApi;

/** The activity recognition client; calls go through its connection apiClient. */
public final class RecognitionClient extends GoogleApi {
    public RecognitionClient(Context context) {
        super(context);
    }
}
