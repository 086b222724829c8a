/*
 * Models an invitation that is read from JSON, written back as JSON and passed between Android
 * components as a Parcelable. fromJson fills the public fields from a JSONObject and maps numeric
 * codes to int-enum values. For a recurrent invitation with no explicit slots, it derives one
 * TimeSlot per flagged weekday from begin, end and allDay. toJson turns the values back into codes
 * and writes either day flags or a begin/end pair, depending on the period type. writeToParcel and
 * the Parcel constructor must keep exactly the same field order, because the Parcel carries no
 * field names.
 */
package com.sylemex.sentiolibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import app.data.JsonModel;
import util.ActionType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and are read and written directly. fromJson never clears the optional user,
 * group or URL fields when they arrive null, so a reused instance keeps its earlier values for
 * them.
 */
public class Invitation extends JsonModel implements Parcelable {
	@NonNull public String uid;
	@NonNull public String locUid;
	/**
	 * roomUids and rooms come from two separate JSON arrays, room_uids and rooms, but toJson
	 * writes only roomUids back.
	 */
	@Nullable public String[] roomUids;
	@Nullable public Room[] rooms;
	/**
	 * Stays 1 (NEW) until fromJson or the Parcel constructor sets it.
	 */
	public int status = 1;
	@NonNull public Location.UserSettings.PermissionType permission;
	@NonNull public String locationName;
	@NonNull public String roomName;
	@NonNull public String deviceName;
	@NonNull public String objectUid;
	public int periodType;
	/**
	 * Holds the JSON "type" code plus one; toJson writes ActionType.ordinal(type) back out.
	 */
	public int type;
	public String begin;
	public String end;
	public boolean allDay;
	public boolean monday;
	public boolean tuesday;
	public boolean wednesday;
	public boolean thursday;
	public boolean friday;
	public boolean saturday;
	public boolean sunday;

	public String userId;
	public String userName;
	public String userAvatar;
	public String userEmail;

	public String userSrcId;
	public String userSrcName;
	public String userSrcAvatar;
	public String userSrcEmail;
	public String url;
	public boolean transferLocation;
	/**
	 * fromJson never reads this; it is sent in JSON only alongside transferLocation and is always
	 * carried in the Parcel.
	 */
	public boolean transferLocationPermanent;
	public boolean enabled;
	public boolean superuser;
	public boolean sat;
	public boolean allowsSubinvitations = false;
	public boolean isSubinvitation = false;
	/**
	 * Both counts are written to JSON only when allowsSubinvitations is true, but they always
	 * travel in the Parcel.
	 */
	public int subinvitations = 0;
	public int subinvitationsLeft = 0;
	@Nullable public String invitationGroupUid;
	@Nullable public String invitationGroupName;
	@Nullable public String publicUrl;
	/**
	 * fromJson never sets this; it reaches JSON only when transferLocation is true.
	 */
	@Nullable public String installationCode;

	/**
	 * Stays null when the JSON has no time_slots and the invitation is not recurrent; for a
	 * recurrent invitation fromJson may derive the slots from the weekday flags.
	 */
	@Nullable
	public TimeSlot[] timeSlots;

	/**
	 * Boxed so that null can mean "not set": toJson then omits create_public_url, and
	 * writeValue/readValue keep the null across a Parcel.
	 */
	@Nullable
	public Boolean createPublicUrl;

	public Invitation() {
	}

	/**
	 * Reads every field in one pass. A failure inside the nested arrays is printed and parsing
	 * moves on to the fields after them.
	 */
	@Override
	public boolean fromJson(final JSONObject json) {
		uid = json.optString("uid");
		final int statusValue = json.optInt("status");
		// unknown status codes fall back to NEW
		// status is an int-enum value (code + 1, see util.ActionType); NEW is value 1.
		status = 1;
		// Scans the seven status values for the one whose ordinal equals the JSON code; under the
		// code + 1 rule, code 0 selects value 1.
		for (int value : ActionType.values(7)) {
			if (ActionType.ordinal(value) == statusValue) {
				status = value;
				break;
			}
		}
		final int periodTypeValue = json.optInt("period_type");
		// unknown period types fall back to TEMPORARY
		// periodType is an int-enum value: 1 recurrent, 2 temporary (the fallback); its code is the
		// ordinal.
		periodType = 2;
		// Same lookup over the two period types: period_type 0 selects 1 (recurrent) and 1 selects
		// 2.
		for (int value : ActionType.values(2)) {
			if (periodTypeValue == ActionType.ordinal(value)) {
				periodType = value;
				break;
			}
		}
		// Stored one above the JSON code, the same offset as status, with no range check.
		type = json.optInt("type") + 1;
		// Enum.valueOf throws IllegalArgumentException if the produced name matches no constant,
		// and nothing here catches it.
		permission = Location.UserSettings.PermissionType.valueOf(
				Location.UserSettings.PermissionType.permissionNameForCode(
						json.optInt("permission_type")));
		locationName = json.optString("location_name");
		roomName = json.optString("room_name");
		deviceName = json.optString("device_name");
		objectUid = json.optString("object_uid");
		// isNull is true both for a missing key and for JSON null, so in either case the field
		// keeps whatever it held before.
		if (!json.isNull("user_id")) userId = json.optString("user_id");
		if (!json.isNull("user_name")) userName = json.optString("user_name");
		if (!json.isNull("user_avatar")) userAvatar = json.optString("user_avatar");
		if (!json.isNull("user_email")) userEmail = json.optString("user_email");
		if (!json.isNull("user_src_id")) userSrcId = json.optString("user_src_id");
		if (!json.isNull("user_src_name")) userSrcName = json.optString("user_src_name");
		if (!json.isNull("user_src_avatar")) userSrcAvatar = json.optString("user_src_avatar");
		if (!json.isNull("user_src_email")) userSrcEmail = json.optString("user_src_email");
		url = json.optString("url");
		locUid = json.optString("loc_uid");
		transferLocation = json.optBoolean("transfer_location");
		// For a missing key, enabled passes optString's default "", while the flags below pass
		// "false".
		enabled = JsonModel.parseBoolean(json.optString("enabled"));
		superuser = JsonModel.parseBoolean(json.optString("superuser", "false"));
		sat = JsonModel.parseBoolean(json.optString("sat", "false"));
		allowsSubinvitations =
				JsonModel.parseBoolean(json.optString("allows_subinvitations", "false"));
		isSubinvitation =
				JsonModel.parseBoolean(json.optString("is_subinvitation", "false"));
		// optInt falls back to 0 for a missing key and for a value that is not a number.
		subinvitations = json.optInt("subinvitations", 0);
		subinvitationsLeft = json.optInt("subinvitations_left", 0);
		// Unlike the user fields, begin and end are reset to null when absent, so a reused
		// instance never keeps old times.
		if (!json.isNull("begin")) begin = json.optString("begin");
		else begin = null;
		if (!json.isNull("end")) end = json.optString("end");
		else end = null;
		monday = json.optBoolean("monday");
		tuesday = json.optBoolean("tuesday");
		wednesday = json.optBoolean("wednesday");
		thursday = json.optBoolean("thursday");
		friday = json.optBoolean("friday");
		saturday = json.optBoolean("saturday");
		sunday = json.optBoolean("sunday");
		allDay = json.optBoolean("all_day");

		// Both arrays share one try. has() is also true for a JSON null, which makes getJSONArray
		// throw. An exception from room_uids skips rooms entirely, and an exception thrown
		// mid-loop leaves the remaining entries of that array null.
		try {
			if (json.has("room_uids")) {
				final JSONArray jsonArray = json.getJSONArray("room_uids");
				roomUids = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					roomUids[i] = jsonArray.getString(i);
				}
			}

			if (json.has("rooms")) {
				final JSONArray jsonArray = json.getJSONArray("rooms");
				rooms = new Room[jsonArray.length()];
				for (int j = 0; j < rooms.length; j++) {
					final JSONObject roomJson = jsonArray.getJSONObject(j);
					// Each element becomes an InvitationRoom, which fills itself through Room's
					// fromJson.
					rooms[j] = new InvitationRoom(roomJson);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!json.isNull("invitation_group_uid")) {
			invitationGroupUid = json.optString("invitation_group_uid");
		}

		if (!json.isNull("invitation_group_name")) {
			invitationGroupName = json.optString("invitation_group_name");
		}

		if (!json.isNull("public_url")) {
			publicUrl = json.optString("public_url");
		}

		// Explicit slots from the JSON take precedence; the recurrent fallback below runs only if
		// this leaves timeSlots null or empty.
		if (!json.isNull("time_slots")) {
			JSONArray timeSlotsArray = json.optJSONArray("time_slots");
			timeSlots = new TimeSlot[timeSlotsArray.length()];
			for (int i = 0; i < timeSlotsArray.length(); ++i) {
				JSONObject timeSlotObject = timeSlotsArray.optJSONObject(i);
				timeSlots[i] = new JsonTimeSlot(timeSlotObject);
			}
		}

		// creating time slots from recurrent invitation prop
		if (ActionType.isEqual(1, periodType)
				&& (timeSlots == null || timeSlots.length == 0)) {
			// begin and end are parsed in the device's default time zone but formatted in UTC. So
			// a begin time of 10:30:00 on a device at UTC+2 becomes the slot start "08:30".
			DateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			DateFormat writeFormat = new SimpleDateFormat("HH:mm");
			writeFormat.setTimeZone(TimeZone.getTimeZone("utc"));
			String startTime;
			String endTime;
			// Invitation flagged as all day "00:00" - "23:59"
			try {
				if (allDay) {
					startTime = "00:00";
					endTime = "23:59";
				} else {
					// A ParseException skips the rest of this block, so timeSlots stays as the
					// time_slots parse left it.
					startTime = writeFormat.format(readFormat.parse(begin));
					endTime = writeFormat.format(readFormat.parse(end));
				}
				// Slots are added from Monday to Sunday, one per set flag, all with the same start
				// and end; with no flag set the result is an empty array.
				ArrayList<TimeSlot> times = new ArrayList<>();
				if (monday) {
					times.add(new MondaySlot(startTime, endTime));
				}

				if (tuesday) {
					times.add(new TuesdaySlot(startTime, endTime));
				}

				if (wednesday) {
					times.add(new WednesdaySlot(startTime, endTime));
				}

				if (thursday) {
					times.add(new ThursdaySlot(startTime, endTime));
				}

				if (friday) {
					times.add(new FridaySlot(startTime, endTime));
				}

				if (saturday) {
					times.add(new SaturdaySlot(startTime, endTime));
				}

				if (sunday) {
					times.add(new SundaySlot(startTime, endTime));
				}

				timeSlots = times.toArray(new TimeSlot[0]);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Returns true even when array parsing or slot derivation failed.
		return true;
	}

	/**
	 * Builds a new JSONObject on each call. A JSONException stops the remaining puts, and the
	 * partly filled object is still returned.
	 */
	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			// Turns the stored int-enum values back into their JSON codes, the reverse of the
			// lookups in fromJson.
			json.put("status", ActionType.ordinal(status));
			json.put("type", ActionType.ordinal(type));
			json.put("permission_type", permission.code);
			json.put("loc_uid", locUid);
			json.put("location_name", locationName);
			json.put("room_name", roomName);
			json.put("device_name", deviceName);

			if (objectUid != null) json.put("object_uid", objectUid);
			if (roomUids != null) {
				final JSONArray jsonArray = new JSONArray();
				for (String roomUid : roomUids) {
					jsonArray.put(roomUid);
				}
				json.put("room_uids", jsonArray);
			}

			// JSONObject.put with a null value removes the key, so null user fields are simply
			// left out.
			json.put("user_id", userId);
			json.put("user_name", userName);
			json.put("user_avatar", userAvatar);
			json.put("user_email", userEmail);
			json.put("user_src_id", userSrcId);
			json.put("user_src_name", userSrcName);
			json.put("user_src_avatar", userSrcAvatar);
			json.put("user_src_email", userSrcEmail);
			json.put("url", url);
			// Transfer details, including installationCode, are sent only when transferLocation is
			// set.
			if (transferLocation) {
				json.put("transfer_location", transferLocation);
				json.put("transfer_location_permanent", transferLocationPermanent);
				if (installationCode != null) {
					json.put("installation_code", installationCode);
				}
			}
			json.put("enabled", enabled);
			json.put("superuser", superuser);
			json.put("sat", sat);
			json.put("allows_subinvitations", allowsSubinvitations);
			if (allowsSubinvitations) {
				json.put("subinvitations", subinvitations);
				json.put("subinvitations_left", subinvitationsLeft);
			}
			json.put("is_subinvitation", isSubinvitation);
			json.put("period_type", ActionType.ordinal(periodType));
			// Code 0 is recurrent: weekday flags plus either all_day or begin/end. Code 1 is
			// temporary, with begin and end only. Any other code writes none of these.
			switch (ActionType.ordinal(periodType)) {
				case 0:
					json.put("monday", monday);
					json.put("tuesday", tuesday);
					json.put("wednesday", wednesday);
					json.put("thursday", thursday);
					json.put("friday", friday);
					json.put("saturday", saturday);
					json.put("sunday", sunday);
					if (allDay) {
						json.put("all_day", allDay);
					} else {
						json.put("begin", begin);
						json.put("end", end);
					}
					break;

				case 1:
					json.put("begin", begin);
					// JSONObject.NULL is needed here, because putting a null end would drop the
					// key instead of sending an explicit null.
					if (end == null) {
						json.put("end", JSONObject.NULL);
					} else {
						json.put("end", end);
					}
					break;

				default:
					break;
			}

			if (invitationGroupUid != null) {
				json.put("invitation_group_uid", invitationGroupUid);
			}

			if (invitationGroupName != null) {
				json.put("invitation_group_name", invitationGroupName);
			}

			if (publicUrl != null) {
				json.put("public_url", publicUrl);
			}

			if (createPublicUrl != null) {
				json.put("create_public_url", createPublicUrl);
			}

			// Slots that fromJson derived from the weekday flags are also sent back as time_slots.
			if (timeSlots != null) {
				JSONArray timeSlotsArray = new JSONArray();
				for (TimeSlot timeSlot : timeSlots) {
					timeSlotsArray.put(timeSlot.toJson());
				}
				json.put("time_slots", timeSlotsArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String toString() {
		// Serializes through toJson on each call, so it leaves out the same keys as the JSON form.
		return toJson().toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order in Invitation(Parcel). Any field that is added,
		// removed or moved must change in both places, or every later field is misread.
		dest.writeString(uid);
		// Status, period type and type travel as their int-enum values.
		dest.writeInt(status);
		dest.writeInt(periodType);
		dest.writeInt(type);
		// Permission crosses as its constant name and is restored with valueOf.
		dest.writeString(permission.name());
		dest.writeString(locationName);
		dest.writeString(roomName);
		dest.writeString(deviceName);
		dest.writeString(objectUid);
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeString(userAvatar);
		dest.writeString(userEmail);
		dest.writeString(userSrcId);
		dest.writeString(userSrcName);
		dest.writeString(userSrcAvatar);
		dest.writeString(userSrcEmail);
		dest.writeString(url);
		// Booleans travel as single bytes, 1 or 0, and are read back as != 0.
		dest.writeByte((byte) (allDay ? 1 : 0));
		dest.writeString(begin);
		dest.writeString(end);
		dest.writeByte((byte) (monday ? 1 : 0));
		dest.writeByte((byte) (tuesday ? 1 : 0));
		dest.writeByte((byte) (wednesday ? 1 : 0));
		dest.writeByte((byte) (thursday ? 1 : 0));
		dest.writeByte((byte) (friday ? 1 : 0));
		dest.writeByte((byte) (saturday ? 1 : 0));
		dest.writeByte((byte) (sunday ? 1 : 0));
		dest.writeString(locUid);
		dest.writeByte((byte) (transferLocation ? 1 : 0));
		dest.writeByte((byte) (transferLocationPermanent ? 1 : 0));
		dest.writeString(installationCode);
		// writeValue tags the value's type, so a null createPublicUrl stays null on the other
		// side.
		dest.writeValue(createPublicUrl);
		dest.writeByte((byte) (enabled ? 1 : 0));
		dest.writeByte((byte) (superuser ? 1 : 0));
		dest.writeByte((byte) (sat ? 1 : 0));
		dest.writeByte((byte) (allowsSubinvitations ? 1 : 0));
		dest.writeByte((byte) (isSubinvitation ? 1 : 0));
		dest.writeInt(subinvitations);
		dest.writeInt(subinvitationsLeft);
		dest.writeStringArray(roomUids);
		// writeParcelableArray records each element's class together with its data.
		dest.writeParcelableArray(rooms, flags);
		dest.writeString(invitationGroupUid);
		dest.writeString(invitationGroupName);
		dest.writeString(publicUrl);
		dest.writeParcelableArray(timeSlots, flags);
	}

	@SuppressWarnings("ConstantConditions")
	public Invitation(Parcel in) {
		uid = in.readString();
		status = in.readInt();
		periodType = in.readInt();
		type = in.readInt();
		permission = Location.UserSettings.PermissionType.valueOf(in.readString());
		locationName = in.readString();
		roomName = in.readString();
		deviceName = in.readString();
		objectUid = in.readString();
		userId = in.readString();
		userName = in.readString();
		userAvatar = in.readString();
		userEmail = in.readString();
		userSrcId = in.readString();
		userSrcName = in.readString();
		userSrcAvatar = in.readString();
		userSrcEmail = in.readString();
		url = in.readString();
		allDay = in.readByte() != 0;
		begin = in.readString();
		end = in.readString();
		monday = in.readByte() != 0;
		tuesday = in.readByte() != 0;
		wednesday = in.readByte() != 0;
		thursday = in.readByte() != 0;
		friday = in.readByte() != 0;
		saturday = in.readByte() != 0;
		sunday = in.readByte() != 0;
		locUid = in.readString();
		transferLocation = in.readByte() != 0;
		transferLocationPermanent = in.readByte() != 0;
		installationCode = in.readString();
		createPublicUrl = (Boolean) in.readValue(Boolean.class.getClassLoader());
		enabled = in.readByte() != 0;
		superuser = in.readByte() != 0;
		sat = in.readByte() != 0;
		allowsSubinvitations = in.readByte() != 0;
		isSubinvitation = in.readByte() != 0;
		subinvitations = in.readInt();
		subinvitationsLeft = in.readInt();
		roomUids = in.createStringArray();
		// readParcelableArray returns a Parcelable[], which cannot be cast to Room[], so
		// Arrays.copyOf builds a correctly typed array; rooms stays null when none was written.
		final Parcelable[] tmpRooms = in.readParcelableArray(Room.class.getClassLoader());
		if (tmpRooms != null) {
			rooms = Arrays.copyOf(tmpRooms, tmpRooms.length, Room[].class);
		}
		invitationGroupUid = in.readString();
		invitationGroupName = in.readString();
		publicUrl = in.readString();
		// Same typed copy as for rooms, into TimeSlot[].
		final Parcelable[] tmpTimeSlots = in.readParcelableArray(TimeSlot.class.getClassLoader());
		if (tmpTimeSlots != null) {
			timeSlots = Arrays.copyOf(tmpTimeSlots,tmpTimeSlots.length, TimeSlot[].class);
		}
	}

	/**
	 * Android calls this to rebuild Invitations from a Parcel; it delegates to the Parcel
	 * constructor.
	 */
	public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
		@Override
		public Invitation createFromParcel(Parcel in) {
			return new Invitation(in);
		}

		@Override
		public Invitation[] newArray(int size) {
			return new Invitation[size];
		}
	};

	/**
	 * One weekday with start and end strings, which are "HH:mm" when fromJson derives them. JSON
	 * carries the weekday as its index and the Parcel carries it as its name.
	 */
	public static class TimeSlot implements Parcelable {
		@NonNull
		public Weekday weekday;

		@NonNull
		public String startTime;

		@NonNull
		public String endTime;

		/**
		 * Fields stay null here; the weekday subclasses and JsonTimeSlot fill them in their own
		 * constructors.
		 */
		public TimeSlot() {
		}

		/**
		 * Private, but Invitation.toJson can still call it; it returns null if a put throws.
		 */
		@Nullable
		private JSONObject toJson() {
			JSONObject json;
			try {
				json = new JSONObject();
				json.put("start", this.startTime);
				json.put("end", this.endTime);
				// The weekday goes out as its 0-based index (MONDAY is 0), which JsonTimeSlot maps
				// back.
				json.put("weekday", this.weekday.index);
			} catch (JSONException e) {
				e.printStackTrace();
				json = null;
			}
			return json;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The order start, end, weekday name must match the TimeSlot(Parcel) constructor.
			dest.writeString(this.startTime);
			dest.writeString(this.endTime);
			dest.writeString(this.weekday.name());
		}

		@SuppressWarnings("ConstantConditions")
		public TimeSlot(Parcel in) {
			this.startTime = in.readString();
			this.endTime = in.readString();
			this.weekday = Weekday.valueOf(in.readString());
		}

		/**
		 * createFromParcel returns a plain TimeSlot, not one of the weekday subclasses.
		 */
		public static final Creator<TimeSlot> CREATOR = new Creator<TimeSlot>() {
			@Override
			public TimeSlot createFromParcel(Parcel source) {
				return new TimeSlot(source);
			}

			@Override
			public TimeSlot[] newArray(int size) {
				return new TimeSlot[size];
			}
		};

		/**
		 * Index runs from 0 for Monday to 6 for Sunday and is the weekday value used in JSON.
		 */
		public enum Weekday {
			MONDAY(0),
			TUESDAY(1),
			WEDNESDAY(2),
			THURSDAY(3),
			FRIDAY(4),
			SATURDAY(5),
			SUNDAY(6);

			public final int index;
			Weekday(int index) {
				this.index = index;
			}
		}
	}
}
