package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public final class CardSet extends JsonModel implements Parcelable {

    public String uid = null;
    public String name = null;

    public int numberOfCards = 0;
    public int numberOfCardsUsed = 0;

    /**
     * Parse {@link CardSet} from JSON.
     * @param object {@link JSONObject} to parse {@link CardSet} from.
     * @return {@code true} if parsed successfully.
     */
    @Override
    public boolean fromJson(JSONObject object) {
        // Without a uid the fields are left unchanged and false is returned.
        try {
            if (!object.has("uid")) {
                return false;
            }

            uid = object.optString("uid");
            name = object.optString("name");
            // Missing counts default to 0 through optInt.
            numberOfCards = object.optInt("number_of_cards");
            numberOfCardsUsed = object.optInt("number_of_cards_used");

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null only if put throws.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("name", name);
            object.put("number_of_cards", numberOfCards);
            object.put("number_of_cards_used", numberOfCardsUsed);
            return object;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    // Method to put all relevant properties of this Object in a Parcel
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(uid);
        parcel.writeString(name);
        parcel.writeInt(numberOfCards);
        parcel.writeInt(numberOfCardsUsed);
    }

    // The Parcel is read here
    public CardSet(Parcel in) {
        uid = in.readString();
        name = in.readString();
        numberOfCards = in.readInt();
        numberOfCardsUsed = in.readInt();
    }

    public CardSet() {

    }

    // this is what is used to actually create instances of CardSet when
    // unparceling.  It's a requirement to have this field in a Parcelable object
    // and generally it shouldn't do anything other than the below.
    public static final Creator<CardSet> CREATOR = new Creator() {

        @Override
        public CardSet createFromParcel(Parcel source) {
            return new CardSet(source);
        }

        @Override
        public CardSet[] newArray(int size) {
            return new CardSet[size];
        }
    };

}
