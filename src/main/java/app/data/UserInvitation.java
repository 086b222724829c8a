package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sylemex.sentiolibrary.models.Invitation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An invitation group of a location: the invitation settings its members get (invitationParams),
 * the invitations made from it, the card packs associated with it and how long its invitations
 * last (null: unlimited). Read from the invitation/group API and passed between screens as the
 * "invitation_group" extra.
 */
public class UserInvitation extends JsonModel implements Parcelable {

    public String uid;
    public String name;
    public Invitation invitationParams;
    /**
     * The empty defaults keep these arrays non-null when the JSON has no such list.
     */
    public Invitation[] invitations = new Invitation[0];
    public CardSet[] cardPacks = new CardSet[0];
    public DayTime invitationDuration;

    public UserInvitation() {
    }

    /**
     * Fills the group from the API's object: its own uid and name, the invitation settings (the
     * same object read as an Invitation), "invitations", "card_packs" and "invitation_duration"
     * ("D HH:MM:SS").
     */
    @Override
    public boolean fromJson(JSONObject json) {
        if (json == null)
            return false;
        // The current value is the fallback, so a missing key keeps the uid and name already held.
        this.uid = json.optString("uid", this.uid);
        this.name = json.optString("name", this.name);
        JSONObject params = json.optJSONObject("invitation_params");
        this.invitationParams = new Invitation();
        // Without an "invitation_params" object, the group's own object is read as its settings.
        this.invitationParams.fromJson(params != null ? params : json);
        JSONArray array = json.optJSONArray("invitations");
        if (array != null) {
            // A present list replaces the old array whole; a missing list keeps it.
            this.invitations = new Invitation[array.length()];
            for (int i = 0; i < array.length(); i++) {
                Invitation invitation = new Invitation();
                invitation.fromJson(array.optJSONObject(i));
                this.invitations[i] = invitation;
            }
        }
        array = json.optJSONArray("card_packs");
        if (array != null) {
            this.cardPacks = new CardSet[array.length()];
            for (int i = 0; i < array.length(); i++) {
                CardSet set = new CardSet();
                set.fromJson(array.optJSONObject(i));
                this.cardPacks[i] = set;
            }
        }
        // isNull is true for a missing key as well as a JSON null, so either resets the duration
        // to null (unlimited), unlike uid and name.
        this.invitationDuration = parseDuration(json.isNull("invitation_duration") ? null : json.optString("invitation_duration", null));
        // Settings and lists are filled even when this returns false; false only means "uid" was
        // absent.
        return json.has("uid");
    }

    /** Reads "D HH:MM:SS" (DayTime.toString) or "HH:MM:SS"; null or unreadable text gives null. */
    public static DayTime parseDuration(String text) {
        if (text == null || text.isEmpty() || "null".equals(text))
            return null;
        try {
            // "2 03:30:00" gives day 2, 3 h 30 min 0 s; "03:30" gives day 0, 3 h 30 min 0 s.
            String[] dayAndTime = text.trim().split(" ");
            int day = dayAndTime.length > 1 ? Integer.parseInt(dayAndTime[0]) : 0;
            // The last part is the time, so extra spaces between day and time are skipped.
            String[] time = dayAndTime[dayAndTime.length - 1].split(":");
            return new DayTime(day, Integer.parseInt(time[0]),
                    time.length > 1 ? Integer.parseInt(time[1]) : 0,
                    time.length > 2 ? Integer.parseInt(time[2]) : 0);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in UserInvitation(Parcel) field for field.
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeParcelable(invitationParams, flags);
        dest.writeTypedArray(invitations, flags);
        dest.writeTypedArray(cardPacks, flags);
        dest.writeParcelable(invitationDuration, flags);
    }

    /**
     * Reads in the order writeToParcel wrote.
     */
    public UserInvitation(Parcel in) {
        this.uid = in.readString();
        this.name = in.readString();
        this.invitationParams = in.readParcelable(Invitation.class.getClassLoader());
        this.invitations = in.createTypedArray(Invitation.CREATOR);
        this.cardPacks = in.createTypedArray(CardSet.CREATOR);
        this.invitationDuration = in.readParcelable(DayTime.class.getClassLoader());
    }

    public static final Creator<UserInvitation> CREATOR = new Creator<UserInvitation>() {
        @Override
        public UserInvitation createFromParcel(Parcel source) {
            return new UserInvitation(source);
        }

        @Override
        public UserInvitation[] newArray(int size) {
            return new UserInvitation[size];
        }
    };
}
