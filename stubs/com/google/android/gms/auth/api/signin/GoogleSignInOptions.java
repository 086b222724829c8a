// Stand-in for Google Play services' GoogleSignInOptions: what a Google sign-in asks for (scopes,
// server client id, ...). A plain value class; the app's code copies DEFAULT_SIGN_IN and adds its
// server client id.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Unlike Play services' GoogleSignInOptions, this stub has no Builder and is not Parcelable;
 * callers build it through the public constructor and read its public fields.
 */
public final class GoogleSignInOptions implements Api.ApiOptions {
    public static final Scope profileScope = new Scope("profile");
    public static final Scope emailScope = new Scope("email");
    public static final Scope openIdScope = new Scope("openid");
    public static final Scope gamesLiteScope = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Scope gamesScope = new Scope("https://www.googleapis.com/auth/games");

    /** The user id and basic profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(3,
            new ArrayList<>(Arrays.asList(openIdScope, profileScope)), null, false, false, false, null, null,
            new HashMap<Integer, Object>(), null);

    public final int version;
    public final ArrayList<Scope> scopes;
    public final Account account;
    public final boolean idTokenRequested;
    public final boolean serverAuthCodeRequested;
    public final boolean forceCodeForRefreshToken;
    public final String serverClientId;
    public final String hostedDomain;
    public final ArrayList<Object> extensions;
    public final String logSessionId;

    public GoogleSignInOptions(int version, ArrayList<Scope> scopes, Account account, boolean idTokenRequested,
                               boolean serverAuthCodeRequested, boolean forceCodeForRefreshToken,
                               String serverClientId, String hostedDomain, HashMap extensions, String logSessionId) {
        this.version = version;
        this.scopes = scopes;
        this.account = account;
        this.idTokenRequested = idTokenRequested;
        this.serverAuthCodeRequested = serverAuthCodeRequested;
        this.forceCodeForRefreshToken = forceCodeForRefreshToken;
        this.serverClientId = serverClientId;
        this.hostedDomain = hostedDomain;
        this.extensions = new ArrayList<Object>(extensions != null ? extensions.values() : new ArrayList<>());
        this.logSessionId = logSessionId;
    }

    /** The extensions list keyed by position, as the constructor takes them. */
    public static HashMap<Integer, Object> extensionsMap(List<Object> extensions) {
        HashMap<Integer, Object> map = new HashMap<>();
        if (extensions != null) {
            for (int i = 0; i < extensions.size(); i++) {
                map.put(i, extensions.get(i));
            }
        }
        return map;
    }
}
