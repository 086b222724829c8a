package app.protect;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;


import com.sylemex.zalnovel.protect.ProtectConfigActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.google.firebase.iid.FirebaseInstanceId;

import zb.a0_2;
import zb.d0_2;
import zb.h0_2;

/**
 * Holds three untyped slots; which constructor ran decides whether they hold the config activity,
 * its handler and location, or the token inputs.
 */
public final class ProtectConfigState implements j9.a_2 {

    public final Object state;
    public final Object data;
    public final Object service;

    /**
     * Fills the slots for c; the second and third arguments go to service and data, not in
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
     */
    @Override
    public final Object c(j9.g_2 gVar) {
        FirebaseInstanceId firebaseInstanceId = (FirebaseInstanceId) this.state;
        String senderId = (String) this.service;
        String scopes = (String) this.data;
        String actualToken = FirebaseInstanceId.q();
        zb.m_2 firebaseInstanceIdInternalOptionsImpl = FirebaseInstanceId.h(senderId, scopes);
        // If the check fails, an already-completed task built from the options is returned and no
        // request is made.
        if (!firebaseInstanceId.f(firebaseInstanceIdInternalOptionsImpl)) {
            return j9.j.c(new h0_2(firebaseInstanceIdInternalOptionsImpl.a));
        }
        zb.i_2 tokenStore = firebaseInstanceId.e;
        Pair<String, String> pair = new Pair<>(senderId, scopes);
        // The lookup and the insert share one lock, so two callers with the same pair cannot both
        // start a request.
        synchronized (tokenStore) {
            // A pending request for the same sender and scope is reused
            j9.g_2 newToken = (j9.g_2) tokenStore.b.get(pair);
            if (newToken != null) {
                if (Log.isLoggable("FirebaseInstanceId", 3)) {
                    new StringBuilder(String.valueOf(pair).length() + 29);
                }
                return newToken;
            }
            if (Log.isLoggable("FirebaseInstanceId", 3)) {
                new StringBuilder(String.valueOf(pair).length() + 24);
            }
            a0_2 firebaseInstanceIdInternalImpl = firebaseInstanceId.d;
            j9.g_2 rpcTask = firebaseInstanceIdInternalImpl.a(actualToken, senderId, scopes, new Bundle()).e(firebaseInstanceIdInternalImpl.d, new d0_2(firebaseInstanceIdInternalImpl));
            j9.g_2 tokenTask = rpcTask.n(firebaseInstanceId.a, new i1.u_2(firebaseInstanceId, senderId, scopes, actualToken)).g(tokenStore.a, new v3.a_2(tokenStore, pair));
            // The pending task is saved under the pair so later calls reuse it.
            tokenStore.b.put(pair, tokenTask);
            return tokenTask;
        }
    }
}
