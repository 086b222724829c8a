// Stand-in for Google Play services' GoogleSignInOptions: what a Google sign-in asks for (scopes,
// server client id, ...). A plain value class; the app's code copies DEFAULT_SIGN_IN and adds its
// server client id. Shrunk names as the code uses them: E1 = DEFAULT_SIGN_IN, F1 = email scope,
// G1 = openid scope, H1 = games-lite scope, I1 = games scope, d = scopes, q = account,
// x = idTokenRequested, y = serverAuthCodeRequested, X = forceCodeForRefreshToken,
// Y = serverClientId, Z = hostedDomain, B1 = extensions, C1 = logSessionId, P0 = extensions as a map.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class GoogleSignInOptions implements Api.ApiOptions {
    public static final Scope profileScope = new Scope("profile");
    public static final Scope F1 = new Scope("email");
    public static final Scope G1 = new Scope("openid");
    public static final Scope H1 = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Scope I1 = new Scope("https://www.googleapis.com/auth/games");

    /** DEFAULT_SIGN_IN: the user id and basic profile. */
    public static final GoogleSignInOptions E1 = new GoogleSignInOptions(3,
            new ArrayList<>(Arrays.asList(G1, profileScope)), null, false, false, false, null, null,
            new HashMap<Integer, Object>(), null);

    public final int version;
    public final ArrayList<Scope> d;
    public final Account q;
    public final boolean x;
    public final boolean y;
    public final boolean X;
    public final String Y;
    public final String Z;
    public final ArrayList<Object> B1;
    public final String C1;

    public GoogleSignInOptions(int version, ArrayList<Scope> scopes, Account account, boolean idTokenRequested,
                               boolean serverAuthCodeRequested, boolean forceCodeForRefreshToken,
                               String serverClientId, String hostedDomain, HashMap extensions, String logSessionId) {
        this.version = version;
        this.d = scopes;
        this.q = account;
        this.x = idTokenRequested;
        this.y = serverAuthCodeRequested;
        this.X = forceCodeForRefreshToken;
        this.Y = serverClientId;
        this.Z = hostedDomain;
        this.B1 = new ArrayList<Object>(extensions != null ? extensions.values() : new ArrayList<>());
        this.C1 = logSessionId;
    }

    /** The extensions list keyed by position, as the constructor takes them. */
    public static HashMap<Integer, Object> P0(List<Object> extensions) {
        HashMap<Integer, Object> map = new HashMap<>();
        if (extensions != null) {
            for (int i = 0; i < extensions.size(); i++) {
                map.put(i, extensions.get(i));
            }
        }
        return map;
    }
}
