package app.protect;



import com.sylemex.zalnovel.protect.ProtectConfigActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.google.firebase.iid.FirebaseInstanceId;


/**
 * Holds three untyped slots; which constructor ran decides whether they hold the config activity,
 * its handler and location, or the token inputs.
 */
public final class ProtectConfigState {

    public final Object state;
    public final Object data;
    public final Object service;

    /**
     * Fills the slots for tokenTask; the second and third arguments go to service and data, not in
     * parameter order.
     */
    public ProtectConfigState(FirebaseInstanceId firebaseInstanceId, String senderId, String scopes) {
        this.state = firebaseInstanceId;
        this.service = senderId;
        this.data = scopes;
    }

    /**
     * The handler gets this object as owner, which the switch listeners read back to send updates.
     */
    public ProtectConfigState(ProtectConfigActivity callback) {
        this.state = callback;
        this.service = new ViewCallbackHandler(this);
        this.data = Location.getLocation(callback.getApplicationContext());
    }

    /**
     * Only valid after the three-string constructor; the casts fail for the activity-based one.
     * Firebase IID's token continuation: the push token for the sender and scope, as a finished task.
     */
    public final Object tokenTask(Object task) {
        FirebaseInstanceId firebaseInstanceId = (FirebaseInstanceId) this.state;
        try {
            return com.google.android.gms.tasks.Tasks.forResult(firebaseInstanceId.getToken((String) this.service, (String) this.data));
        } catch (java.io.IOException e) {
            return com.google.android.gms.tasks.Tasks.forException(e);
        }
    }
}
