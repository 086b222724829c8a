/*
 * Parses a host record from JSON into uid, name, an invitation duration, card packs and
 * invitations, and carries the same fields across a Parcel. fromJson fills only the fields whose
 * keys are present. It returns false when uid is missing or any parse step throws. Nested CardSet
 * and Invitation objects are filled by their own fromJson. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sylemex.sentiolibrary.models.Invitation;

public final class LocationMainHost extends JsonModel implements Parcelable {
    public String uid = null;
    public String name = null;
    public Invitation invitationParams = null;
    public DayTime invitationDuration = null;
    public CardSet[] cardPacks = null;
    public Invitation[] invitations = null;

    /**
     * Fields whose keys are absent keep whatever values they already had rather than being reset.
     * name takes optString's default when its key is missing.
     */
    @Override
    public final boolean fromJson( JSONObject json )
    {
        try {
            if( !json.has( "uid" ) ) return false;
            this.uid = json.optString( "uid" );
            this.name = json.optString( "name" );
            if( json.has( "invitation_duration" ) ) {
                final String durationString = json.getString( "invitation_duration" );
                // The duration must be days, a space, then hours:minutes:seconds, so "2 03:15:00"
                // gives DayTime(2, 3, 15, 0). The parts are not range-checked, so "0 30:90:00" is
                // passed on as it stands.
                final Pattern p = Pattern.compile( "^(\\d+) (\\d+):(\\d+):(\\d+)$" );
                final Matcher m = p.matcher( durationString );
                // A string that does not match sets the duration to null instead of failing the
                // whole parse.
                if( !m.matches() ) {
                    this.invitationDuration = null;
                } else {
                    // A digit run too long for an int makes parseInt throw NumberFormatException,
                    // which the catch below turns into a false result.
                    final int days = Integer.parseInt( m.group( 1 ) );
                    final int hours = Integer.parseInt( m.group( 2 ) );
                    final int minutes = Integer.parseInt( m.group( 3 ) );
                    final int seconds = Integer.parseInt( m.group( 4 ) );
                    this.invitationDuration = new DayTime( days, hours, minutes, seconds );
                }
            }
            if( json.has( "card_packs" ) ) {
                final JSONArray packs = json.getJSONArray( "card_packs" );
                // The array is sized from the JSON array and filled slot by slot with freshly
                // parsed sets.
                this.cardPacks = new CardSet[ packs.length() ];
                for( int i = 0; i < packs.length(); ++i ) {
                    final CardSet set = new CardSet();
                    set.fromJson( packs.getJSONObject( i ) );
                    this.cardPacks[ i ] = set;
                }
            }
            if( json.has( "invitation_params" ) ) {
                final JSONObject params = json.getJSONObject( "invitation_params" );
                this.invitationParams = new Invitation();
                invitationParams.fromJson( params );
            }
            if( json.has( "invitations" ) ) {
                final JSONArray invitations = json.getJSONArray( "invitations" );
                this.invitations = new Invitation[ invitations.length() ];
                for( int i = 0; i < invitations.length(); ++i ) {
                    final Invitation invitation = new Invitation();
                    invitation.fromJson( invitations.getJSONObject( i ) );
                    this.invitations[ i ] = invitation;
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * CREATOR lets Android rebuild instances from a Parcel through the Parcel constructor below.
     */
    public static final Creator<LocationMainHost> CREATOR =
        new Creator<LocationMainHost>() {
            public final LocationMainHost createFromParcel( Parcel in ) {
                return new LocationMainHost( in );
            }

            public final LocationMainHost[] newArray( int size ) {
                return new LocationMainHost[ size ];
            }
        };

    @Override
    public final int describeContents() {
        return 0;
    }

    public LocationMainHost()
    {
    }

    /**
     * Reads must follow the write order exactly: uid, name, params, duration, packs, invitations.
     * Reordering either side shifts every later field.
     */
    public LocationMainHost( Parcel in ) {
        this.uid = in.readString();
        this.name = in.readString();
        this.invitationParams = in.readParcelable( Invitation.class.getClassLoader() );
        this.invitationDuration = in.readParcelable( DayTime.class.getClassLoader() );
        Parcelable[] packs = in.readParcelableArray( CardSet.class.getClassLoader() );
        // readParcelableArray yields Parcelable[], so Arrays.copyOf builds a typed CardSet[] that
        // the field can hold. A null array that was written out stays null here.
        if( packs != null )
            this.cardPacks = Arrays.copyOf( packs, packs.length, CardSet[].class );
        Parcelable[] invitations = in.readParcelableArray( Invitation.class.getClassLoader() );
        if( invitations != null )
            this.invitations = Arrays.copyOf( invitations, invitations.length, Invitation[].class );
    }

    /**
     * Null fields are written as nulls, and the Parcel constructor reads them back as null.
     */
    @Override
    public final void writeToParcel( Parcel dest, int flags ) {
        dest.writeString( this.uid );
        dest.writeString( this.name );
        dest.writeParcelable( this.invitationParams, flags );
        dest.writeParcelable( this.invitationDuration, flags );
        dest.writeParcelableArray( this.cardPacks, flags );
        dest.writeParcelableArray( this.invitations, flags );
    }
}
