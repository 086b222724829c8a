// Stand-in for Google Play services' GoogleSignInAccount: the account a Google sign-in returns.
// Here sign-in always answers "not signed in" (see a_2 / GoogleSignIn), so an account exists only when
// a caller (a test) builds one. Shrunk field names as the app reads them: x = id, q = email,
// y = idToken, X = photoUrl.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class GoogleSignInAccount implements Parcelable {
    public final String x;
    public final String q;
    public final String y;
    public final Uri X;

    public GoogleSignInAccount(String id, String email, String idToken, Uri photoUrl) {
        this.x = id;
        this.q = email;
        this.y = idToken;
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
            String id = in.readString();
            String email = in.readString();
            String token = in.readString();
            String photo = in.readString();
            return new GoogleSignInAccount(id, email, token, photo != null ? Uri.parse(photo) : null);
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
