/*
 * Maps a device order between JSON, a readable text dump and an Android Parcel. fromJson fills the
 * public fields from a server object, while writeToParcel and the Parcel constructor carry the
 * same fields, including the nested LabelConfiguration, and must stay in step field by field. The
 * label configuration is never read from JSON: fromJson always installs an empty one, so its
 * values come from other code or from a parcel.
 */
package com.sylemex.sentiolibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.JsonModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceOrder extends JsonModel implements Parcelable
{
    public int id;
    public Device.DeviceType deviceType;
    /**
     * Device types making up a kit; stays null when the JSON has no device_types_kit array.
     */
    public Device.DeviceType[] deviceTypesKit;
    public String deviceReference;
    public String productDescription;
    public String datePlanned;
    public String orderReference;
    public int productQty;
    public int validatedQty;
    public String state;
    public boolean sellDevice;
    public LabelConfiguration configuration;

    /**
     * Only id is required: a missing or non-integer id returns false before any other field
     * changes. Every other key is optional, so absent text fields become null and absent numbers
     * 0, and the method returns true even when the kit array is missing or unreadable.
     */
    @Override
    public boolean fromJson (JSONObject jsonObject)
    {
        try
        {
            this.id = jsonObject.getInt ("id");
        }
        catch (JSONException e)
        {
            e.printStackTrace ();
            return false;
        }
        this.deviceReference = jsonObject.optString ("device_reference", null);

        this.productDescription = jsonObject.optString ("product_description", null);

        this.datePlanned = jsonObject.optString ("date_planned", null);

        this.orderReference = jsonObject.optString ("order_reference", null);

        // The numeric device_type code is turned into a constant name, then into the enum; an
        // absent code is passed on as 0.
        this.deviceType = Device.DeviceType.valueOf (Device.DeviceType.nameForCode (jsonObject.optInt ("device_type")));

        this.productQty = jsonObject.optInt ("product_qty");

        this.validatedQty = jsonObject.optInt ("validated_qty");

        this.state = jsonObject.optString ("state", null);

        // sell_device is read as text with "false" as the default, so both JSON booleans and
        // strings reach parseBoolean.
        this.sellDevice = parseBoolean (jsonObject.optString ("sell_device", "false"));

        // A missing array leaves deviceTypesKit null, while an entry that is not an integer stops
        // the loop and leaves the remaining slots null.
        try
        {
            final JSONArray typesKitArray = jsonObject.getJSONArray ("device_types_kit");
            this.deviceTypesKit = new Device.DeviceType[typesKitArray.length ()];
            for (int i = 0; i < typesKitArray.length (); i++)
            {
                deviceTypesKit[i] = Device.DeviceType.valueOf (
                        Device.DeviceType.nameForCode (typesKitArray.getInt (i)));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace ();
        }

        // Fresh configuration with null email and printer, zero labels and printLabel false.
        this.configuration = new LabelConfiguration ();

        return true;
    }

    /**
     * 0 means the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents ()
    {
        return 0;
    }

    /**
     * Multi-line dump for logging: the kit types one per line, or null, then the configuration as
     * a nested block, which needs configuration to be set.
     */
    @Override
    public String toString ()
    {
        final StringBuilder stringBuilder = new StringBuilder (
                "{" +
                        "\n id: " + id +
                        "\n deviceReference: " + deviceReference +
                        "\n productDescription: " + productDescription +
                        "\n datePlanned: " + datePlanned +
                        "\n orderReference: " + orderReference +
                        "\n deviceType: " + deviceType +
                        "\n productQty: " + productQty +
                        "\n state: " + state +
                        "\n sellDevice: " + sellDevice +
                        "\n");
        if (deviceTypesKit != null)
        {
            stringBuilder.append (" deviceTypesKit: [");
            for (Device.DeviceType dt : deviceTypesKit)
            {
                stringBuilder
                        .append ("   ")
                        .append (dt)
                        .append (",\n");
            }
            // Turns the last comma into the closing bracket; an empty array has no comma, so
            // the closing bracket is appended instead.
            if (deviceTypesKit.length == 0)
            {
                stringBuilder.append ("]\n");
            }
            else
            {
                stringBuilder.setCharAt (stringBuilder.lastIndexOf (","), ']');
            }
        }
        else
        {
            stringBuilder.append ("null");
        }
        stringBuilder
                .append (" configuration: {")
                .append ("\n")
                .append (configuration.toString ())
                .append ("\n }")
                .append ("\n}");

        return stringBuilder.toString ();
    }

    /**
     * Field order here is the read order of the Parcel constructor, so any change must be made in
     * both. deviceType goes as its enum name and must be non-null, the kit array goes as one
     * Serializable, and the boolean as a byte 1 or 0.
     */
    @Override
    public void writeToParcel (Parcel out, int flags)
    {
        out.writeInt (id);
        out.writeString (deviceType.name ());
        out.writeSerializable (deviceTypesKit);
        out.writeString (deviceReference);
        out.writeString (productDescription);
        out.writeString (datePlanned);
        out.writeString (orderReference);
        out.writeInt (productQty);
        out.writeInt (validatedQty);
        out.writeString (state);
        out.writeByte ((byte) (sellDevice ? 1 : 0));
        out.writeParcelable (configuration, flags);
    }

    /**
     * Required by Android to rebuild orders from a Parcel; newArray only allocates.
     */
    public static final Parcelable.Creator<DeviceOrder> CREATOR
            = new Parcelable.Creator<DeviceOrder> ()
    {
        public DeviceOrder createFromParcel (Parcel in)
        {
            return new DeviceOrder (in);
        }

        public DeviceOrder[] newArray (int size)
        {
            return new DeviceOrder[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; the deviceType name is turned
     * back with valueOf, and the configuration is read with its own class loader.
     */
    public DeviceOrder (Parcel in)
    {
        this.id = in.readInt ();
        this.deviceType = Device.DeviceType.valueOf (in.readString ());
        this.deviceTypesKit = (Device.DeviceType[]) in.readSerializable ();
        this.deviceReference = in.readString ();
        this.productDescription = in.readString ();
        this.datePlanned = in.readString ();
        this.orderReference = in.readString ();
        this.productQty = in.readInt ();
        this.validatedQty = in.readInt ();
        this.state = in.readString ();
        this.sellDevice = in.readByte () != 0;
        this.configuration = in.readParcelable (LabelConfiguration.class.getClassLoader ());
    }

    public static final class LabelConfiguration implements Parcelable
    {
        public String email;
        public int labels;
        public String printer;
        public boolean printLabel;

        @Override
        public int describeContents ()
        {
            return 0;
        }

        @Override
        public String toString ()
        {
            return "{" +
                    "\n email: " + email +
                    "\n labels: " + labels +
                    "\n printer: " + printer +
                    "\n printLabel: " + printLabel +
                    "\n}";
        }

        /**
         * Order must match LabelConfiguration(Parcel): email, labels, printer, then printLabel as
         * a byte.
         */
        @Override
        public void writeToParcel (Parcel out, int flags)
        {
            out.writeString (email);
            out.writeInt (labels);
            out.writeString (printer);
            out.writeByte ((byte) (printLabel ? 1 : 0));
        }

        public static final Parcelable.Creator<LabelConfiguration> CREATOR
                = new Parcelable.Creator<LabelConfiguration> ()
        {
            public LabelConfiguration createFromParcel (Parcel in)
            {
                return new LabelConfiguration (in);
            }

            public LabelConfiguration[] newArray (int size)
            {
                return new LabelConfiguration[size];
            }
        };

        public LabelConfiguration (Parcel in)
        {
            this.email = in.readString ();
            this.labels = in.readInt ();
            this.printer = in.readString ();
            this.printLabel = in.readByte () != 0;
        }

        public LabelConfiguration ()
        {
        }
    }
}
