/*
 * Feeds a RecyclerView with a map header followed by one row per activity log entry of a friend or
 * of the current user, plus an optional trailing loading row. The items list keeps a duplicate of
 * the first entry at index 0 for the header, so adapter positions index items directly;
 * updateFromJson replaces that slot with the latest log and inserts the previous log as the first
 * row. Binding a log row picks text, icon and tint from the ordinal of the entry's location event
 * and appends its UTC timestamp in the local full format. For position entries without an address,
 * it geocodes on a worker thread and posts the text back to the main thread. The header centers a
 * map with one marker on the user's coordinates, and images are downloaded downsampled into a
 * cache sized from the heap limit.
 */
package account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.user.ZalnovelUserLogsActivity;
import com.sylemex.sentiolibrary.models.LogEntry;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.data.Friend;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public final class UserLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on when creating and binding
     * holders; TYPE_HEADER's value 0 is also compared directly with the adapter position, so the
     * header is the first row.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_LOADING =2;
    private static final int TYPE_NOT_SHARING =3;

    /**
     * The logs activity passed to the constructor; it supplies strings, colors and drawables, and
     * MapViewHolder casts it to FragmentActivity to reach its fragment manager.
     */
    public final Context context;
    /**
     * The person whose logs are shown; its shareDest flag, coordinates and name drive the header
     * map and the not-sharing row, and updateFromJson writes new coordinates into it.
     */
    public final Friend user;
    /**
     * Raw list of LogEntry objects whose index 0 corresponds to the header row and is never bound
     * as a log row, so a log row's adapter position equals its index here.
     */
    public final ArrayList items;
    /**
     * Bitmap cache filled by ImageLoadTask, keyed by the image URL string.
     */
    public final BitmapCache imageCache;
    /**
     * True for the current user's own logs: rows use first-person strings and the header map is
     * drawn even when shareDest is false.
     */
    public final boolean isSelf;
    /**
     * Marker last placed on the header map, kept so the next header bind removes it before adding
     * another.
     */
    public Marker mapMarker;

    /**
     * While true, getItemCount reports one extra row at the end, which getItemViewType marks as
     * TYPE_LOADING.
     */
    public boolean hasLoadingRow;

    /**
     * Header row holder that gives binding access to the map fragment.
     */
    public final class MapViewHolder extends RecyclerView.ViewHolder {
        public final SupportMapFragment mapFragment;

        public MapViewHolder(View view) {
            super(view);
            // Looks the fragment up in the activity's fragment manager by id rather than in the
            // row view, so the context must be a FragmentActivity or this cast throws
            // ClassCastException.
            mapFragment = (SupportMapFragment)((FragmentActivity)UserLogAdapter.this.context).getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        }
    }

    /**
     * Row holder with nothing to bind; the inflated loading layout is shown as is.
     */
    public final class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for both log rows and the not-sharing row, caching the views that onBindViewHolder
     * fills and tints.
     */
    public final class LogViewHolder extends RecyclerView.ViewHolder {
        public final ImageView backgroundIcon;
        public final ImageView deviceIcon;
        public final ImageView logoView;
        public final TextView logText;
        public final View actionView;
        public final LinearLayout mapContainer;

        public LogViewHolder(View view) {
            super(view);
            RelativeLayout deviceStateLayout = (RelativeLayout)view.findViewById(R.id.flDeviceState);
            backgroundIcon = (ImageView)view.findViewById(R.id.ivIconBackground);
            deviceIcon = (ImageView)view.findViewById(R.id.ivIconDevice);
            ImageView statusIndicator = (ImageView)view.findViewById(R.id.ivStatusIndicator);
            LinearLayout switchLayout = (LinearLayout)view.findViewById(R.id.flSwitch);
            logText = (TextView)view.findViewById(R.id.tvDeviceLog);
            // The whole row serves as the click target for MapToggleClickListener.
            actionView = view;
            // Separate tap target that binding wires to an ACTION_VIEW intent.
            mapContainer = (LinearLayout)view.findViewById(R.id.linlaMap);
            logoView = (ImageView)view.findViewById(R.id.ivLogoTop);
        }
    }

    /**
     * Copies the entries and, if there are any, inserts the first one again at index 0 so index
     * and position line up; e.g. list [A, B] gives items [A, A, B], shown as header, A, B.
     */
    public UserLogAdapter(ZalnovelUserLogsActivity activity, Friend friend, List list, boolean self) {
        context = activity;
        user = friend;
        items = new ArrayList();
        isSelf = self;
        items.addAll(list);
        if(!list.isEmpty())
            items.add(0, list.get(0));

        // maxMemory is in bytes, so this is the heap limit in kilobytes, and the cache gets one
        // eighth; e.g. a 256 MB limit gives 262144 and a size of 32768 passed to BitmapCache.
        int memClass = (int)(Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = memClass / 8;

        imageCache = new BitmapCache(cacheSize);
    }

    /**
     * Shows the loading row at the end of the list while the next page is fetched.
     */
    public void addLoadingRow() {
        // The flag is set first so getItemCount already counts the new row and getItemCount() - 1
        // is its position; e.g. with 5 items the count becomes 6 and position 5 is announced.
        hasLoadingRow = true;
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // One row per item, because index 0 already accounts for the header, plus the loading row
        // when shown.
        if(items.size() > 0) {
            if(hasLoadingRow)
                return items.size() + 1;
            else
                return items.size();
        }
        // With no entries there are still two rows: the header and one message row, either no
        // activity or not sharing.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == TYPE_HEADER) {
            return TYPE_HEADER;
        } else if (items.isEmpty() && !user.shareDest && !isSelf){
            return TYPE_NOT_SHARING;
        } else if(hasLoadingRow && position == getItemCount() - 1) {
            return TYPE_LOADING;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputes the view type from the position to choose the branch and the holder cast.
        int viewType = getItemViewType(position);
        switch(viewType) {
            case TYPE_HEADER: {
                MapViewHolder mapViewHolder = (MapViewHolder)holder;

                // The map arrives asynchronously, and the callback reads the user's coordinates
                // when it runs, so it uses whatever updateFromJson wrote before then.
                mapViewHolder.mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // For someone else's logs without sharing, the map is left untouched.
                        if(user.shareDest || isSelf) {
                            LatLng center = new LatLng(user.lat, user.lng);

                            // Removes the marker from an earlier bind so only one marker shows;
                            // the delegate call can throw RemoteException, rethrown unchecked as
                            // RuntimeRemoteException.
                            if (mapMarker != null) {
                                try {
                                    mapMarker.delegate.remove();
                                } catch (RemoteException e) {
                                    throw new RuntimeRemoteException(e);
                                }
                            }

                            // Centers on the user at zoom level 17, with no tilt and no bearing.
                            CameraPosition cameraPosition = new CameraPosition(center, 17, 0.0f, 0.0f);
                            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position = center;
                            markerOptions.title = user.name;
                            // Stored so the next header bind can remove it.
                            mapMarker = googleMap.addMarker(markerOptions);
                        }
                    }
                });
                return;
            }
            case TYPE_LOADING: {
                return;
            }
            case TYPE_ITEM: {
                LogViewHolder itemHolder = (LogViewHolder)holder;

                // Reached with no entries only when the user shares or is the current user; shows
                // the no-activity text at position 1.
                if(items.isEmpty()) {
                    itemHolder.logText.setText(context.getString(R.string.no_activity));
                } else {
                    // Position indexes items directly because of the duplicated first entry; e.g.
                    // position 1 is the first real entry.
                    final LogEntry entry =(LogEntry)items.get(position);
                    try {
                        String finalText = null;

                        // The cases are the ordinals of the entry's location event (its status)
                        switch(((LogEntry.LocationEvent) entry.status).ordinal()) {
                            // Position entry: uses its resolved address if present; otherwise it
                            // shows a loading text and resolves the address in the background.
                            case 1: {
                                if(entry.alternateName == null) {
                                    finalText = context.getString(R.string.loading_address);

                                    // Geocoding does blocking I/O, so it runs on a new thread;
                                    // results are written onto the entry so later binds of it take
                                    // the else branch without geocoding again.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Geocoder gcd = new Geocoder(context, Locale.getDefault());
                                                // Asks for at most one address for the entry's
                                                // coordinates.
                                                List<Address> addr = gcd.getFromLocation(entry.latitude, entry.longitude, 1);
                                                // A null result leaves the loading text in place; an
                                                // empty list makes get(0) throw
                                                // IndexOutOfBoundsException, caught below, with the
                                                // same effect.
                                                if (addr == null) return;
                                                entry.alternateName = addr.get(0).getAddressLine(0);
                                                entry.alternateCode = addr.get(0).getLocality();

                                                // Views may only be changed on the main thread, so
                                                // the text update is posted to the main looper.
                                                Handler userInterface = new Handler(Looper.getMainLooper());
                                                userInterface.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        String timeText = "";

                                                        // First person for the user's own logs, otherwise
                                                        // with the entry's user name; the locality follows a
                                                        // comma, and only the first-person form skips it
                                                        // when it is null.
                                                        String baseText = isSelf ? context.getString(R.string.have_been_in_position, entry.alternateName + (entry.alternateCode != null ? ", " + entry.alternateCode : "")) : context.getString(R.string.has_been_in, entry.userName, entry.alternateName + ", " + entry.alternateCode);

                                                        // Server timestamps are parsed as UTC in the pattern
                                                        // yyyy-MM-dd HH:mm:ss.
                                                        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                                                        if(entry.datetime != null && !entry.datetime.isEmpty()) {
                                                            Date compareDate = null;
                                                            try {
                                                                compareDate = serverFormat.parse(entry.datetime);
                                                            } catch (ParseException e) {
                                                                e.printStackTrace();
                                                            }

                                                            // Calendars in the default time zone let the day of
                                                            // year of the entry and of now be compared.
                                                            Calendar compareTo = Calendar.getInstance();
                                                            compareTo.setTime(compareDate);

                                                            Calendar now = Calendar.getInstance();
                                                            now.setTime(new Date());

                                                            // Recent entries get a relative time, older ones a full date
                                                            if (now.get(Calendar.DAY_OF_YEAR) - compareTo.get(Calendar.DAY_OF_YEAR) <= 1) {
                                                                // The relative span joins baseText after a newline,
                                                                // so timeText stays empty and no styling is applied;
                                                                // e.g. a day-of-year gap of 0 or 1 lands here, and 2
                                                                // or more takes the full-date branch.
                                                                baseText += "\n" + DateUtils.getRelativeTimeSpanString(compareDate.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                                                            } else {
                                                                DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM, Locale.getDefault());

                                                                try {
                                                                    // The full date goes into timeText with no leading
                                                                    // newline, so it can be styled italic and grey
                                                                    // below.
                                                                    timeText += dateFormat.format(serverFormat.parse(entry.datetime));
                                                                } catch (ParseException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }

                                                        String finalText = baseText + timeText;
                                                        SpannableString spannableText = new SpannableString(finalText);

                                                        // indexOf finds where timeText starts inside
                                                        // finalText, and both spans run from there to the
                                                        // end.
                                                        if (!timeText.isEmpty()) {
                                                            spannableText.setSpan(new StyleSpan(Typeface.ITALIC),
                                                                    finalText.indexOf(timeText),
                                                                    spannableText.length(),
                                                                    0);
                                                            spannableText.setSpan(new ForegroundColorSpan(context.getColor(R.color.grey_text)),
                                                                    finalText.indexOf(timeText),
                                                                    spannableText.length(),
                                                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                        }

                                                        // Replaces the loading text set during the bind, on
                                                        // the holder captured at bind time.
                                                        itemHolder.logText.setText(spannableText);
                                                    }
                                                });
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } catch (IndexOutOfBoundsException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                } else {
                                    // Address already known: the text is built synchronously, with
                                    // the same wording as the background path.
                                    finalText = isSelf ? context.getString(R.string.have_been_in_position, entry.alternateName + (entry.alternateCode != null ? ", " + entry.alternateCode : "")) : context.getString(R.string.has_been_in, entry.userName, entry.alternateName + ", " + entry.alternateCode);
                                    SimpleDateFormat formatted = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    formatted.setTimeZone(TimeZone.getTimeZone("UTC"));
                                }
                                itemHolder.deviceIcon.setImageDrawable(context.getDrawable(R.drawable.icon_position_enabled));
                                // mutate() gives this view its own drawable state, so the tint
                                // doesn't spread to other rows that share the same drawable
                                // resource.
                                itemHolder.backgroundIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.snack_bar), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.deviceIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                // Position rows get a MapToggleClickListener built from the
                                // holder, this adapter and the entry.
                                itemHolder.actionView.setOnClickListener(new MapToggleClickListener(itemHolder, this, entry));
                                break;
                            }
                            // Sharing started: blue background and white icon; no click listener
                            // is set here.
                            case 7: {
                                finalText = context.getString(R.string.begin_share_position);
                                itemHolder.deviceIcon.setImageDrawable(context.getDrawable(R.drawable.icon_position_shared));
                                itemHolder.backgroundIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.deviceIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                break;
                            }
                            // Sharing ended: the same layout as case 7, on a grey background.
                            case 8: {
                                finalText = context.getString(R.string.end_share_position);
                                itemHolder.deviceIcon.setImageDrawable(context.getDrawable(R.drawable.icon_position_not_shared));
                                itemHolder.backgroundIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.grey_button), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.deviceIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                break;
                            }
                            // Movement and service states (19, 18, 20, 21) use fixed text without
                            // names, on a white background with a black icon.
                            case 19: {
                                finalText = context.getString(R.string.activity_log_user_walk);
                                itemHolder.deviceIcon.setImageDrawable(context.getDrawable(R.drawable.icon_person_home));
                                itemHolder.backgroundIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.deviceIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                                break;
                            }
                            case 18: {
                                finalText = context.getString(R.string.activity_log_user_vehicle);
                                itemHolder.deviceIcon.setImageDrawable(context.getDrawable(R.drawable.icon_vehicle));
                                itemHolder.backgroundIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.deviceIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                                break;
                            }
                            // Room entry names roomName; case 4 uses the same strings with
                            // locationName and a different icon.
                            case 2: {
                                finalText = isSelf ? context.getString(R.string.have_entered_in_room, entry.roomName) : context.getString(R.string.has_entered_in, entry.userName, entry.roomName);
                                itemHolder.deviceIcon.setImageDrawable(context.getDrawable(R.drawable.icon_location_enter));
                                itemHolder.backgroundIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.deviceIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.actionView.setOnClickListener(new MapToggleClickListener(itemHolder, this, entry));
                                break;
                            }
                            case 4: {
                                finalText = isSelf ? context.getString(R.string.have_entered_in_room, entry.locationName) : context.getString(R.string.has_entered_in, entry.userName, entry.locationName);
                                itemHolder.deviceIcon.setImageDrawable(context.getDrawable(R.drawable.icon_room_enter));
                                itemHolder.backgroundIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.deviceIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.actionView.setOnClickListener(new MapToggleClickListener(itemHolder, this, entry));
                                break;
                            }
                            // Zone arrival: a locationName that is null, empty or the literal text
                            // "null" is replaced by the generic a_location string.
                            case 6: {
                                if(isSelf)
                                    finalText = entry.locationName != null && !entry.locationName.isEmpty() && !entry.locationName.equals("null") ? context.getString(R.string.arriving_to_location, entry.locationName) : context.getString(R.string.arriving_to_location, context.getString(R.string.a_location));
                                else
                                    finalText = entry.locationName != null && !entry.locationName.isEmpty() && !entry.locationName.equals("null")  ? context.getString(R.string.user_arraving_to_location, entry.userName, entry.locationName) : context.getString(R.string.user_arraving_to_location, entry.userName, context.getString(R.string.a_location));
                                itemHolder.deviceIcon.setImageDrawable(context.getDrawable(R.drawable.icon_zone_enter));
                                itemHolder.backgroundIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.deviceIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.actionView.setOnClickListener(new MapToggleClickListener(itemHolder, this, entry));
                                break;
                            }
                            // Exits mirror the entries: case 3 names roomName and case 5 names
                            // locationName, both on grey.
                            case 3: {
                                finalText = isSelf ? context.getString(R.string.have_exited_from_room, entry.roomName) : context.getString(R.string.has_exited_from, entry.userName, entry.roomName);
                                itemHolder.deviceIcon.setImageDrawable(context.getDrawable(R.drawable.icon_location_exit));
                                itemHolder.backgroundIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.grey_button), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.deviceIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.actionView.setOnClickListener(new MapToggleClickListener(itemHolder, this, entry));
                                break;
                            }
                            case 5: {
                                finalText = isSelf ? context.getString(R.string.have_exited_from_room, entry.locationName) : context.getString(R.string.has_exited_from, entry.userName, entry.locationName);
                                itemHolder.deviceIcon.setImageDrawable(context.getDrawable(R.drawable.icon_room_exit));
                                itemHolder.backgroundIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.grey_button), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.deviceIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.actionView.setOnClickListener(new MapToggleClickListener(itemHolder, this, entry));
                                break;
                            }
                            // Zone departure, with the same fallback to a_location as case 6.
                            case 9: {
                                if(isSelf)
                                    finalText = entry.locationName != null && !entry.locationName.isEmpty() && !entry.locationName.equals("null") ? context.getString(R.string.leaving_from_location, entry.locationName) : context.getString(R.string.leaving_from_location, context.getString(R.string.a_location));
                                else
                                    finalText = entry.locationName != null && !entry.locationName.isEmpty() && !entry.locationName.equals("null")  ? context.getString(R.string.user_leaving_from_location, entry.userName, entry.locationName) : context.getString(R.string.user_leaving_from_location, entry.userName, context.getString(R.string.a_location));
                                itemHolder.deviceIcon.setImageDrawable(context.getDrawable(R.drawable.icon_zone_exit));
                                itemHolder.backgroundIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.grey_button), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.deviceIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.actionView.setOnClickListener(new MapToggleClickListener(itemHolder, this, entry));
                                break;
                            }
                            case 20: {
                                finalText = context.getString(R.string.activity_log_still);
                                itemHolder.deviceIcon.setImageDrawable(context.getDrawable(R.drawable.icon_chair));
                                itemHolder.backgroundIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.deviceIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                                break;
                            }
                            case 21: {
                                finalText = context.getString(R.string.activity_log_reset_service);
                                itemHolder.deviceIcon.setImageDrawable(context.getDrawable(R.drawable.icon_timer));
                                itemHolder.backgroundIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                                itemHolder.deviceIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                                break;
                            }
                        }

                        // Common tail for each handled ordinal: the entry's UTC time is appended
                        // on its own line in the device's full date and medium time format.
                        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                        String timeText ="";

                        if(entry.datetime != null && !entry.datetime.isEmpty()) {
                            // A timestamp that doesn't match the pattern throws ParseException to
                            // the catch at the end, skipping setText and the map container
                            // listener for this bind.
                            timeText = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM, Locale.getDefault()).format(serverFormat.parse(entry.datetime));
                            timeText = "\n" + timeText;
                        }

                        // For a position entry awaiting its address, this is the loading text plus
                        // time until the posted update overwrites it.
                        finalText += timeText;

                        SpannableString spannableText = new SpannableString(finalText);

                        // Italic grey from the newline to the end; e.g. for a 17-character event
                        // text, the span starts at index 17.
                        if(!timeText.isEmpty()) {
                            spannableText.setSpan(new StyleSpan(Typeface.ITALIC),
                                    finalText.indexOf(timeText),
                                    spannableText.length(),
                                    0);
                            spannableText.setSpan(new ForegroundColorSpan(context.getColor(R.color.grey_text)),
                                    finalText.indexOf(timeText),
                                    spannableText.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        itemHolder.logText.setText(spannableText);

                        // Tapping the map container starts an ACTION_VIEW activity for the URI
                        // produced by String.format.
                        itemHolder.mapContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String uri = String.format(Locale.ENGLISH, "", entry.latitude, entry.longitude, entry.latitude, entry.longitude, entry.userName);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                context.startActivity(intent);
                            }
                        });
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                return;
            }
            case TYPE_NOT_SHARING: {
                // The cast holds because onCreateViewHolder's default branch inflates the log row
                // layout for this type.
                LogViewHolder itemHolder = (LogViewHolder)holder;
                itemHolder.logText.setText(context.getString(R.string.not_sharing_position, user.name));
                return;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // TYPE_NOT_SHARING and any unknown type fall through to the default log row layout.
        switch (viewType) {
            case TYPE_HEADER: {
                // Inflated with attachToRoot false, since RecyclerView attaches rows itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_map, parent, false);
                return new MapViewHolder(view);
            }
            case TYPE_LOADING: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_loading, parent, false);
                return new LoadingViewHolder(view);
            }
            case TYPE_ITEM:
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_position_row, parent, false);
                return  new LogViewHolder(view);
            }
        }
    }

    /**
     * Downloads an image off the main thread, caches it by URL and puts it into the given
     * ImageView; as an inner class it holds references to the adapter and the view while running.
     */
    @SuppressLint("StaticFieldLeak")
    public final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        public final ImageView imageView;
        public ImageLoadTask(ImageView iv) {
            imageView = iv;
        }

        @Override
        public final Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            try {
                // Only the first argument is used; an IOException leaves the bitmap null.
                bitmap = downloadBitmap(strings[0]);
                String key = String.valueOf(strings[0]);
                // An existing cache entry for the URL is kept, and a null bitmap is not stored.
                if (imageCache.get(key) == null && bitmap != null) {
                    imageCache.put(key, bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the main thread; a null result is still wrapped in a drawable and set on the
            // view.
            BitmapDrawable background = new BitmapDrawable(context.getResources(), result);

            imageView.setImageDrawable(background);
        }
    }

    /**
     * Opens the URL twice: once to read only the dimensions, once to decode with a power-of-two
     * sample size that shrinks large images toward 640 wide by 360 high.
     */
    public static Bitmap downloadBitmap(String url) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // First pass only reads the image size to pick a sample size
        BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream(), null, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        options.inSampleSize = 1;
        // Doubling stops once either dimension fits; e.g. height 1440 by width 2560 goes 1, 2, 4,
        // since 1440/4 = 360 is no longer above 360, and decodes at 360 by 640, while 2000 by 500
        // stays at 1 because the width already fits.
        if (imageHeight > 360 || imageWidth > 640) {
            while (imageHeight / options.inSampleSize > 360

                    && imageWidth / options.inSampleSize > 640) {
                options.inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        // The second connection decodes the pixels at the chosen sample size; BitmapFactory
        // returns null if the stream can't be decoded.
        Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream(), null, options);
        return bmp;
    }

    /**
     * Applies one JSON log as the user's latest state: coordinates and accuracy go onto user for
     * the header map, the latest entry takes index 0, and a previous-log entry from the same
     * object becomes the first visible row.
     */
    public void updateFromJson(JSONObject object) {
        LatestActivityLog latestLog = new LatestActivityLog(object);

        user.lat = latestLog.latitude;
        user.lng = latestLog.longitude;
        user.accuracy = latestLog.positionAccuracy;

        // On an empty list, set(0) throws IndexOutOfBoundsException, which is swallowed, so no row
        // is added and only the user's coordinates change.
        try {
            // Index 0 belongs to the header and is never bound as a row; the insert at index 1
            // shifts the existing rows down by one.
            items.set(0, latestLog);
            items.add(1, new PreviousActivityLog(object));
        } catch(Exception e) {
        }

        // Rebinds every row, including the header, which recenters the map on the new coordinates.
        notifyDataSetChanged();
    }
}
