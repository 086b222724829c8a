/*
 * Supplies the rows of a location's activity log to an AdapterView. getView reuses or inflates a
 * row, then binds each entry's status icon, its status text with a localized time line, and, for
 * some action types, the acting user's avatar and initial. When the list is null or empty, the
 * adapter reports one row and shows a no-new-notifications placeholder. If binding an entry
 * throws, that row is collapsed to zero size and the rest of the list still renders.
 */
package app.location;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationLogsActivity;
import com.sylemex.sentiolibrary.models.LogEntry;
import com.sylemex.sentiolibrary.ui.RoundedImageView;

import app.callbacks.DeviceClickListener;
import app.data.User;
import compat.DeviceIcons;
import device.ui.DeviceViewHolder;
import util.ActionType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationLogAdapter extends BaseAdapter {
    public final LocationLogContext activity;
    public final Context context;
    public final List<LogEntry> logEntries;
    /**
     * Stored log times are parsed with the pattern below as UTC. The timezone must be set before
     * any parse, or every time shifts by the device's offset.
     */
    public final SimpleDateFormat dateFormat;

    public LocationLogAdapter(LocationLogsActivity activity, List logEntries) {
        this.activity = activity;
        this.context = activity;
        this.logEntries = logEntries;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Renders the status text from HTML and adds a second line with the entry time, converted from
     * UTC and formatted in the device locale with a full date and medium time. A null or
     * unparseable datetime makes this throw, and getView then hides the row.
     */
    public final void bindDescription(LogEntry logEntry, TextView textView) throws Exception {
        Context context = this.context;
        String statusText = logEntry.getStatusText(context);
        CharSequence description = Html.fromHtml(statusText);
        CharSequence text = !logEntry.datetime.equals("")
                ? TextUtils.concat(description, "\n",
                DateFormat.getDateTimeInstance(0, 2, Locale.getDefault()).format(this.dateFormat.parse(logEntry.datetime)))
                : description;
        SpannableString spannable = new SpannableString(text);

        // Style the date line that follows the status text
        try {
            // Italicises from just past the newline to the end. With an empty datetime there is no
            // second line, so the start index can pass the text length; the
            // IndexOutOfBoundsException is caught and the plain text is still set.
            spannable.setSpan(new StyleSpan(2), statusText.length() + 1, spannable.length(), 0);
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        try {
            // The same range is coloured grey, using flag 33 (SPAN_EXCLUSIVE_EXCLUSIVE).
            spannable.setSpan(new ForegroundColorSpan(context.getColor(R.color.grey_text)), statusText.length() + 1, spannable.length(), 33);
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        textView.setText(spannable);
    }

    /**
     * Tints the status icon black and the round background with the entry's status colour.
     * mutate() gives this row its own drawable state, so the tint does not spread to other views
     * that share the same resource.
     */
    public final void bindIcon(LogEntry logEntry, DeviceViewHolder holder) {
        Context context = this.context;
        Drawable statusIcon = logEntry.getStatusIcon(context);
        ImageView deviceIcon = holder.deviceIcon;
        deviceIcon.setImageDrawable(statusIcon);
        Drawable iconDrawable = deviceIcon.getDrawable().mutate();
        iconDrawable.setColorFilter(DeviceIcons.ColorLookup.getColor(context, R.color.black), PorterDuff.Mode.SRC_ATOP);
        holder.iconBackground.getDrawable().mutate().setColorFilter(logEntry.getStatusColor(context), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Shows the avatar block only when the entry has both an avatar and a user name; otherwise, or
     * on a JSONException, the block is hidden.
     */
    public final void bindAvatar(LogEntry logEntry, DeviceViewHolder holder) {
        RoundedImageView rivAvatar = holder.avatar;
        View avatarLayout = holder.avatarLayout;

        try {
            if (logEntry.userAvatar != null) {
                String userName = logEntry.userName;
                if (userName != null) {
                    String cleanName = userName.replaceAll("(<)|(>)|(\\&)", "");
                    rivAvatar.setVisibility(View.GONE);
                    JSONObject avatarJson = new JSONObject();
                    avatarJson.put("avatar", logEntry.userAvatar);
                    User.loadAvatarImage(this.context, avatarJson, rivAvatar, "avatar", "uid");
                    // Splitting at every position except the start yields single characters, so
                    // [0] is the first one: "anna" gives "a", shown as "A". A name left empty
                    // after stripping <, > and & gives an empty initial.
                    String initial = cleanName.split("(?!^)")[0];
                    holder.userInitials.setText(initial.toUpperCase());
                    avatarLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        avatarLayout.setVisibility(View.GONE);
    }

    @Override
    public final int getCount() {
        List<LogEntry> logEntries = this.logEntries;
        if (logEntries != null && logEntries.size() != 0) {
            return logEntries.size();
        }
        return 1;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        boolean showAvatar = true;
        // A row is inflated only when no recycled view is offered. A recycled view may still be
        // hidden and zero-size from an earlier failed bind.
        if (view == null) {
            view = android.support.v4.media.SilentErrorListener.inflate(parent, R.layout.device_activity_row, null, true);
        }
        DeviceViewHolder holder = new DeviceViewHolder(view);
        List<LogEntry> logEntries = this.logEntries;
        if (logEntries != null && logEntries.size() != 0) {
            LogEntry logEntry = logEntries.get(position);
            DeviceViewHolder entryHolder = new DeviceViewHolder(view);
            try {
                this.bindIcon(logEntry, entryHolder);
                this.bindDescription(logEntry, entryHolder.deviceLog);
                int actionType = logEntry.actionType;
                // An actionType of 0 never shows an avatar; non-zero values are mapped through
                // ActionType.ordinal before the check below.
                if (actionType != 0) {
                    int ordinal = ActionType.ordinal(actionType);
                    // Only these action types show the acting user's avatar
                    if (ordinal != 2 && ordinal != 3 && ordinal != 4) {
                        showAvatar = false;
                    }
                } else {
                    showAvatar = false;
                }

                if (showAvatar) {
                    this.bindAvatar(logEntry, entryHolder);
                } else {
                    entryHolder.avatarLayout.setVisibility(View.GONE);
                }

                // Undoes the collapse left on a recycled view by an earlier failed bind.
                if (entryHolder.itemView.getVisibility() == View.GONE) {
                    entryHolder.itemView.setVisibility(View.VISIBLE);
                    entryHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // GONE plus 0x0 layout params hides only this entry; the click listener below is
                // still attached.
                entryHolder.itemView.setVisibility(View.GONE);
                entryHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
            view.setOnClickListener(new DeviceClickListener(9, this, logEntry));
            return view;
        }

        // Placeholder row: the status icon is hidden, only the no-notifications text is set, and
        // this path sets no click listener.
        holder.iconBackground.setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tvDeviceLog))
                .setText(this.context.getResources().getString(R.string.no_new_notifications));
        return view;
    }
}
