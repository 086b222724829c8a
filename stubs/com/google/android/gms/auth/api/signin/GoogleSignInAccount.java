// Stand-in for Google Play services' GoogleSignInAccount: the account a Google sign-in returns.
// Here sign-in always answers "not signed in" (see GoogleSignIn), so an account exists only when
// a caller (a test) builds one. The app logs in with loginWithCode(type, email, id, displayName,
// photoUrl), whose "email", "token", "username" and "avatar" extras they become, and reads id as the
// token the account logs in with.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class GoogleSignInAccount implements Parcelable {
    public final String email;
    public final String id;
    public final String displayName;
    public final Uri photoUrl;

    public GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
        this.email = email;
        this.id = id;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Plain strings, not the real class's safe-parcel layout, so parcels don't cross between
        // them.
        dest.writeString(email);
        dest.writeString(id);
        dest.writeString(displayName);
        dest.writeString(photoUrl != null ? photoUrl.toString() : null);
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
