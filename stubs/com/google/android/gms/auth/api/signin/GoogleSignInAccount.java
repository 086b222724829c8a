// Stand-in for Google Play services' GoogleSignInAccount: the account a Google sign-in returns.
// Here sign-in always answers "not signed in" (see GoogleSignIn), so an account exists only when
// a caller (a test) builds one. Shrunk field names as the app reads them: the app logs in with
// loginWithCode(type, x, q, y, X), whose "email", "token", "username" and "avatar" extras they become,
// and reads q as the token: x = email, q = id (the token the account logs in with), y = display name,
// X = photoUrl.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class GoogleSignInAccount implements Parcelable {
    public final String x;
    public final String q;
    public final String y;
    public final Uri X;

    public GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
        this.x = email;
        this.q = id;
        this.y = displayName;
        this.X = photoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(x);
        dest.writeString(q);
        dest.writeString(y);
        dest.writeString(X != null ? X.toString() : null);
    }

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            String email = in.readString();
            String id = in.readString();
            String name = in.readString();
            String photo = in.readString();
            return new GoogleSignInAccount(id, email, name, photo != null ? Uri.parse(photo) : null);
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
