/*
 * Holds one firmware release as described by the API, and can start the download of a firmware
 * image. parseFromJson fills the fields from JSON, but only version travels through a Parcel, so
 * the other fields are back at their defaults after unparcelling.
 */
package app.firmware;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ota.SuccessListener;
import database.MainApplication;

import util.HeaderUtils;

import org.json.JSONObject;

public final class FirmwareInfo implements Parcelable {
    public static final Parcelable.Creator<FirmwareInfo> CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel in) {
            return new FirmwareInfo(in);
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int size) {
            return new FirmwareInfo[size];
        }
    };
    public JSONObject changelog = null;
    public boolean latestVersion = false;
    public String releaseDate = null;
    public String version = null;

    public FirmwareInfo() {
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.version);
    }

    public FirmwareInfo(Parcel in) {
        this.version = in.readString();
    }

    /**
     * Returns false without sending anything when id or version is null. True means only that the
     * request was queued, and both its success and error listeners report to appCallback.
     */
    public static boolean fetchFirmwareUpdate(Context context, String id, String version, SuccessListener appCallback) {
        if (id == null || version == null) {
            return false;
        }
        String base_url = context.getString(R.string.api_url);
        MainApplication.instance.enqueue(new FirmwareUpdateRequest(HeaderUtils.buildString(new StringBuilder(base_url).append("/api/1.0/device/update/firmware?uid=").append(id), "&version=", version), new ByteResponseListener(appCallback), new RequestErrorListener(context, appCallback), context));
        return true;
    }

    public final void parseFromJson(JSONObject json) {
        try {
            // optString gives an empty string for a missing key, so {"version":"2.1"} leaves
            // releaseDate empty, latestVersion false and changelog null.
            this.version = json.optString("version");
            this.releaseDate = json.optString("release_date");
            this.latestVersion = json.optBoolean("latest_version", false);
            if (json.has("changelog")) {
                // A changelog that is not an object throws here; the exception is printed, and
                // fields already set keep their new values.
                this.changelog = json.getJSONObject("changelog");
            } else {
                this.changelog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
