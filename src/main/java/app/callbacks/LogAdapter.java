/*
 * Shows a device's video log as a RecyclerView list: two header rows for the from and to dates,
 * then one row per video entry, or a single empty-state row when there are none. The constructor
 * filters the JSON log array into LogEntry objects once. getItemCount and getItemViewType derive
 * the row layout from that list, and onCreateViewHolder builds matching holders that
 * onBindViewHolder fills. Video rows get share, play and delete listeners. Playing picks a
 * fragment-based viewer or an HLS stream URL depending on the device version.
 */
package app.callbacks;

import android.view.Gravity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.everoulibrary.model.UserAccount;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ZalnovelDeviceLogsActivity;
import com.sylemex.zalnovel.devices.ZalnovelVideoActivity;
import com.sylemex.zalnovel.legacy.HLSPlayerActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.LogEntry;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.User;
import app.utilities.AppUtils;
import device.ui.DeviceViewHolder;

public final class LogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holder for the empty-state row; its views are built in onCreateViewHolder and nothing is
     * bound to them.
     */
    public static final class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(LinearLayout parent) {
            super(parent);
        }
    }

    /**
     * Holder for a date header row; it expects the label TextView as child 0 and the value
     * TextView as child 1, the order in which onCreateViewHolder adds them.
     */
    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {

        public final TextView label;
        public final TextView value;

        public HeaderViewHolder(LinearLayout view) {
            super(view);
            label = (TextView) view.getChildAt(0);
            value = (TextView) view.getChildAt(1);
        }
    }

    /**
     * Never assigned in this class; a null value makes the header show the undefined placeholder.
     */
    public String fromDate;
    public String toDate;
    public final Context context;
    public final Device device;
    /**
     * Only entries accepted by AppUtils.isKnownLogType, kept in the order of the source array.
     */
    public final ArrayList<LogEntry> logs;

    public LogAdapter(ZalnovelDeviceLogsActivity activity, Device device, JSONArray logs) {
      context = activity;
      this.device = device;
      String uid = device.uid;
      this.logs = new ArrayList<>();
      // Each element is wrapped as a JsonBackedModel tagged with the device uid; an element that
      // is not a JSON object throws JSONException and is skipped with a stack trace, so one bad
      // entry does not drop the rest.
      for (int i = 0; i < logs.length(); i++) {
          try {
              JSONObject json = logs.getJSONObject(i);
              if (AppUtils.isKnownLogType(json)) {
                  this.logs.add(new JsonBackedModel(json, uid));
              }
          } catch (JSONException e) {
              e.printStackTrace();
          }
      }
    }

    @Override
    public int getItemCount() {
        // Two header rows plus either one row per entry or a single empty-state row: 0 entries
        // gives 3 items, 5 entries gives 7.
        return (logs.isEmpty() ? 1 : logs.size()) + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are headers (type 2); later positions are video rows (type 1) or, with
        // no entries, the empty row (type 0).
        if (position < 2) {
            return 2;
        }
        return !logs.isEmpty() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int itemViewType = getItemViewType(i);
        Context ctx = context;
        if (itemViewType != 1) {
            if (itemViewType != 2) {
                // Type 0, the empty row, has nothing to bind.
                return;
            }
            HeaderViewHolder v = (HeaderViewHolder) viewHolder;
            // Position 0 is the from-date header and position 1 the to-date header; each gets its
            // own click listener.
            if (i == 0) {
                v.label.setText(ctx.getString(R.string.from_date));
                if (fromDate == null) {
                    v.value.setText(ctx.getString(R.string.undefined));
                } else {
                    v.value.setText(fromDate);
                }
                v.itemView.setOnClickListener(new ClickDispatcher(4, this));
            } else {
                v.label.setText(ctx.getString(R.string.to_date));
                if (toDate == null) {
                    v.value.setText(ctx.getString(R.string.undefined));
                } else {
                    v.value.setText(toDate);
                }
                v.itemView.setOnClickListener(new SemaphoreInsertTask(2, this));
            }
        } else {
            DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
            ArrayList<LogEntry> entries = logs;
            if (entries != null && !entries.isEmpty()) {
                View view = holder.deviceStateFrame;
                // The headers take positions 0 and 1, so position 2 maps to entry 0 and position 6
                // to entry 4.
                LogEntry entry = entries.get(i - 2);
                // Every visibility is set explicitly because RecyclerView reuses holders, and a
                // recycled row may still carry state from another entry.
                view.setVisibility(View.VISIBLE);
                holder.videoLayout.setVisibility(View.VISIBLE);
                holder.videoLayout.setPadding(0, 0, 15, 0);
                holder.deviceLog.setVisibility(View.VISIBLE);
                holder.shareButton.setVisibility(View.GONE);
                holder.iconBackground.setVisibility(View.GONE);
                holder.deviceIcon.setImageDrawable(ctx.getDrawable(R.drawable.icon_camera));
                holder.deleteButton.setVisibility(View.VISIBLE);
                // The finished recording and its partial _tmp copy are looked up by videoUid in
                // the external cache directory; the finished file wins when both exist, and with
                // neither the share button stays hidden.
                File file = new File(ctx.getExternalCacheDir() + "/" + entry.videoUid + ".mp4");
                File tmpFile = new File(ctx.getExternalCacheDir() + "/" + entry.videoUid + "_tmp.mp4");
                if (file.exists()) {
                    holder.shareButton.setVisibility(View.VISIBLE);
                    // FileProvider turns the cache file into a content URI under this authority,
                    // which the share listener receives instead of a raw path.
                    Uri fileUri = androidx.core.content.FileProvider.getUriForFile(ctx, "com.sylemex.zalnovel.provider", file);
                    holder.shareButton.setOnClickListener(new ActionClickListener(1, this, fileUri));
                } else if (tmpFile.exists()) {
                    holder.shareButton.setVisibility(View.VISIBLE);
                    Uri tmpFileUri = androidx.core.content.FileProvider.getUriForFile(ctx, "com.sylemex.zalnovel.provider", tmpFile);
                    holder.shareButton.setOnClickListener(new ShareClickListener(0, this, tmpFileUri));
                } else {
                    holder.shareButton.setVisibility(View.GONE);
                }
                // Entry datetimes are read as UTC in this pattern and displayed in the device's
                // default locale and time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String str = "";
                // An empty or unreadable datetime leaves str empty, so only the label text is shown.
                if (!entry.datetime.equals(str)) {
                    // Style 0 is DateFormat.FULL for the date part and 2 is MEDIUM for the time
                    // part.
                    DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(0, 2, Locale.getDefault());
                    // The ParsePosition overload returns null on failure rather than throwing,
                    // which is why a null check stands in for a try.
                    Date date = simpleDateFormat.parse(entry.datetime, new ParsePosition(0));
                    if (date != null) {
                        // The leading newline puts the date on its own line under the label.
                        str = "\n" + dateTimeInstance.format(date);
                    }
                }
                SpannableString spannableString = new SpannableString(str);
                // Only the date part is italic (StyleSpan 2) and grey; the label joined in front
                // of it by the concat below stays unstyled.
                spannableString.setSpan(new StyleSpan(2), 0, spannableString.length(), 0);
                spannableString.setSpan(new ForegroundColorSpan(ctx.getColor(R.color.grey_text)), 0, spannableString.length(), 33);
                holder.deviceLog.setText(TextUtils.concat(ctx.getString(R.string.activity_log_video_recorded), " ", spannableString));
                AppUtils.loadCachedImage(ctx, entry.videoUid, entry.videoThumbnail, holder.backgroundIcon);
                holder.playButton.setOnClickListener(new VideoClickListener(entry));
                // mutate gives this button its own drawable state, so the white tint does not
                // spread to other views that load the same drawable.
                holder.deleteButton.getDrawable().mutate().setColorFilter(ctx.getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                // The listener receives the finished-file path even when only the _tmp copy
                // exists, plus the holder and the position it was bound at.
                holder.deleteButton.setOnClickListener(new DeleteVideoListener(this, entry, file, holder, i));
            }
        }
    }

    public final class VideoClickListener implements View.OnClickListener {

        public final LogEntry entry;

        public VideoClickListener(LogEntry entry) {
            this.entry = entry;
        }

        @Override
        public final void onClick(View view) {
            String[] fragmentUids;
            // Devices at version 2.2.3 or later play from fragment uids; older ones stream from
            // the HLS endpoint.
            if (AppUtils.compareVersions(device.version, "2.2.3") >= 0) {
                JSONArray fragments = entry.videoFragments;
                // Without a fragments array the click does nothing.
                if (fragments != null) {
                    int i = 0;
                    // An empty array falls back to the single video uid with a count of 1;
                    // otherwise each fragment's video_uid is collected and the count comes from
                    // videoFragmentsCount, not from the array length.
                    if (fragments.length() == 0) {
                        fragmentUids = new String[]{entry.videoUid};
                        i = 1;
                    } else {
                        fragmentUids = new String[entry.videoFragments.length()];
                        i = entry.videoFragmentsCount;
                        for (int index = 0; index < entry.videoFragments.length(); index++) {
                            try {
                                // A fragment without video_uid leaves a null slot in the array and
                                // the loop carries on.
                                fragmentUids[index] = entry.videoFragments.getJSONObject(index).getString("video_uid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Intent intent = new Intent(context, ZalnovelVideoActivity.class);
                    intent.putExtra("video_fragments", fragmentUids);
                    intent.putExtra("video_fragments_count", i);
                    context.startActivity(intent);
                    return;
                }
                return;
            }
            UserAccount currentUser = User.loadCurrentUser(context);
            try {
                // The uid and the user's API key both travel in the query string; the
                // multi-argument URI constructor quotes characters that are illegal in a query.
                String query = "uid=" + entry.videoUid + "&api_key=" + currentUser.apikey;
                context.startActivity(new Intent(context, HLSPlayerActivity.class).setData(Uri.parse(new URI("https", context.getString(R.string.api_url).replace("https://", ""), "/api/1.0/camera/video", query, null).toString())));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context ctx = context;
        // Type 1 inflates the video row layout, type 2 builds the header, and every other type
        // builds the empty-state view in code.
        if (i == 1) {
            return new DeviceViewHolder(android.view.LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_video_log, viewGroup, false));
        }
        if (i != 2) {
            LinearLayout linearLayout = new LinearLayout(ctx);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; orientation 1 is vertical and gravity 1
            // centres horizontally.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(1);
            int iconSize = (int) AppUtils.dpToPx(ctx, 75.0f);
            int margin = (int) AppUtils.dpToPx(ctx, 15.0f);
            ImageView imageView = new ImageView(ctx);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            imageParams.gravity = 1;
            // The layout already holds this same params object, so margins set after
            // setLayoutParams still apply.
            layoutParams.setMargins(0, margin, 0, margin);
            imageView.setLayoutParams(imageParams);
            imageView.setImageDrawable(ctx.getDrawable(R.drawable.empty_128));
            linearLayout.addView(imageView);
            TextView textView = new TextView(ctx);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, -2);
            textParams.gravity = 1;
            textParams.setMargins(margin, margin, margin, margin);
            textView.setLayoutParams(textParams);
            textView.setText(ctx.getString(R.string.no_recordings));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout.addView(textView);
            return new EmptyViewHolder(linearLayout);
        }
        LinearLayout headerLayout = new LinearLayout(ctx);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        headerLayout.setBackground(ctx.getDrawable(R.drawable.card));
        // Orientation 0 is horizontal, placing the label and the value side by side on a card
        // background.
        headerLayout.setOrientation(0);
        int headerMargin = (int) AppUtils.dpToPx(ctx, 15.0f);
        TextView labelView = new TextView(ctx);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
        labelParams.setMargins(headerMargin, headerMargin, headerMargin, headerMargin);
        labelView.setLayoutParams(labelParams);
        headerLayout.addView(labelView);
        TextView valueView = new TextView(ctx);
        // Weight 1 gives the value view the width left after the label, and its END gravity pushes
        // the text to the trailing edge.
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(-2, -2, 1.0f);
        valueParams.setMargins(headerMargin, headerMargin, headerMargin, headerMargin);
        valueView.setLayoutParams(valueParams);
        valueView.setGravity(Gravity.END);
        headerLayout.addView(valueView);
        return new HeaderViewHolder(headerLayout);
    }
}
