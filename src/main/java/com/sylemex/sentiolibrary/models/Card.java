/*
 * Holds one card's data. readFromJson fills it from a JSON object, toString prints it back as
 * indented JSON, and writeToParcel with the Parcel constructor carries it between Android
 * components. Only the "code" key is required when parsing; most other keys are optional and keep
 * the current field value when absent or null. The parcel writer and the Parcel constructor share
 * one fixed field order, so the two must change together. The nested exception classes carry no
 * data and only let callers tell card failures apart by type.
 */
package com.sylemex.sentiolibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.JsonModel;
import util.ActionType;

import org.json.JSONException;
import org.json.JSONObject;

public class Card extends JsonModel implements Parcelable {

    public String cardPackUid;
    public String invitationGroupUid;
    public String invitationGroupName;
    public String userName;
    public String userLastName;
    public String userEmail;
    public int maxLimitedTime;
    public boolean configuration;
    public String clockinLegalId;
    public String clockinAdditionalInfo;
    /**
     * code stays null until readFromJson accepts an object. state starts at 1, so on a new card a
     * JSON state matching no allowed value leaves it at 1.
     */
    public String code = null;
    public int type;
    public int state = 1;

    public Card() {
        cardPackUid = null;
        invitationGroupUid = null;
        invitationGroupName = null;
        userName = null;
        userLastName = null;
        userEmail = null;
    }

    /**
     * Returns false and changes nothing when "code" is missing; otherwise it copies every known
     * key and returns true.
     */
    @Override
    public final boolean readFromJson(JSONObject jsonCard) {
        try {
            if (!jsonCard.has("code")) {
                return false;
            }
            this.code = jsonCard.optString("code");
            // Look up the type whose numeric code matches the JSON value
            final int seventiyType = jsonCard.optInt("type", 1);
            // type and state are int-enum values whose JSON code is the value itself (1 first).
            for (int value : ActionType.values(3)) {
                // Only a value listed in ActionType.values(3) is taken. If none matches, type
                // keeps its current value, which is 0 on a new Card. The fallback 1 applies only
                // when the key is missing or not numeric.
                if (value == seventiyType) {
                    this.type = value;
                    break;
                }
            }
            // Look up the state whose numeric code matches the JSON value
            final int seventyState = jsonCard.optInt("state", 1);
            // Matching works the same way against ActionType.values(2); with no match, state keeps
            // its prior value, 1 by default.
            for (int value : ActionType.values(2)) {
                if (value == seventyState) {
                    this.state = value;
                    break;
                }
            }

            // Unlike the guarded keys below, a missing card_pack_uid gives the empty string from
            // optString instead of leaving the field null.
            this.cardPackUid = jsonCard.optString("card_pack_uid");
            // Optional strings are assigned only when the key exists and is not JSON null.
            // Otherwise the field keeps its previous value, which is null on a fresh Card.
            if (jsonCard.has("invitation_group_uid") && !jsonCard.isNull("invitation_group_uid")) {
                this.invitationGroupUid = jsonCard.optString("invitation_group_uid");
            }
            if (jsonCard.has("invitation_group_name") && !jsonCard.isNull("invitation_group_name")) {
                this.invitationGroupName = jsonCard.optString("invitation_group_name");
            }
            if (jsonCard.has("user_name") && !jsonCard.isNull("user_name")) {
                this.userName = jsonCard.optString("user_name");
            }
            if (jsonCard.has("user_last_name") && !jsonCard.isNull("user_last_name")) {
                this.userLastName = jsonCard.optString("user_last_name");
            }
            if (jsonCard.has("user_email") && !jsonCard.isNull("user_email")) {
                this.userEmail = jsonCard.optString("user_email");
            }
            // Defaults to 0 when max_limited_time is absent or not numeric.
            this.maxLimitedTime = jsonCard.optInt("max_limited_time", 0);
            // optString gives the empty string for a missing key, and that empty string is what
            // parseBoolean receives.
            this.configuration = parseBoolean(jsonCard.optString("is_configuration"));
            if (jsonCard.has("clockin_legal_id") && !jsonCard.isNull("clockin_legal_id")) {
                this.clockinLegalId = jsonCard.optString("clockin_legal_id");
            }
            if (jsonCard.has("clockin_additional_info") && !jsonCard.isNull("clockin_additional_info")) {
                this.clockinAdditionalInfo = jsonCard.optString("clockin_additional_info");
            }
            return true;
        } catch (final Exception ex) {
            // Any failure returns false, but fields assigned before the exception keep their new
            // values, so the card may be partly filled.
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * JSONObject.put with a null value removes the key, so unset string fields are left out. The
     * result is indented five spaces, and "Invalid card" is returned if building or printing
     * fails.
     */
    @Override
    public final String toString() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("code", this.code);
            json.put("type", this.type);
            json.put("state", this.state);
            json.put("card_pack_uid", this.cardPackUid);
            json.put("invitation_group_uid", this.invitationGroupUid);
            json.put("invitation_group_name", this.invitationGroupName);
            json.put("user_name", this.userName);
            json.put("user_last_name", this.userLastName);
            json.put("user_email", this.userEmail);
            json.put("max_limited_time", this.maxLimitedTime);
            json.put("is_configuration", this.configuration);
            json.put("clockin_legal_id", this.clockinLegalId);
            json.put("clockin_additional_info", this.clockinAdditionalInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
            json = null;
        }
        if (json != null) {
            try {
                return json.toString(5);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "Invalid card";
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them. Adding or reordering a
     * write here without the matching read shifts every later value.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeInt(this.type);
        dest.writeInt(this.state);
        dest.writeString(this.cardPackUid);
        dest.writeString(this.invitationGroupUid);
        dest.writeString(this.invitationGroupName);
        dest.writeString(this.userName);
        dest.writeString(this.userLastName);
        dest.writeString(this.userEmail);
        dest.writeInt(this.maxLimitedTime);
        // The flag is stored as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(this.configuration ? (byte) 1 : 0);
        dest.writeString(this.clockinLegalId);
        dest.writeString(this.clockinAdditionalInfo);
    }

    /**
     * Rebuilds a card from writeToParcel output. Reads must follow the write order exactly, from
     * code first to clockinAdditionalInfo last.
     */
    public Card(final Parcel in) {
        this.cardPackUid = null;
        this.invitationGroupUid = null;
        this.invitationGroupName = null;
        this.userName = null;
        this.userLastName = null;
        this.userEmail = null;
        this.code = in.readString();
        this.type = in.readInt();
        this.state = in.readInt();
        this.cardPackUid = in.readString();
        this.invitationGroupUid = in.readString();
        this.invitationGroupName = in.readString();
        this.userName = in.readString();
        this.userLastName = in.readString();
        this.userEmail = in.readString();
        this.maxLimitedTime = in.readInt();
        this.configuration = (in.readByte() != 0);
        this.clockinLegalId = in.readString();
        this.clockinAdditionalInfo = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild Card instances and Card arrays from a Parcel.
     */
    public static final Creator<Card> CREATOR = new Parcelable.Creator() {
        @Override
        public Card createFromParcel(Parcel source) {
            return new Card(source);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    /**
     * These exception types have no members. The subclasses let callers catch all card errors
     * through CardException or tell them apart by class.
     */
    public static class CardException extends Exception {

        public static class NoPermissionCardException extends CardException {

        }

        public static class CardNotExistsException extends CardException {

        }
    }
}
