/*
 * Lists the rooms for the owner screen, with one extra final row holding a create-room button.
 * getCount adds one to the room count, getItemId tags room rows 0 and the final row 1, and getView
 * uses that tag to build either a room row (name and black-tinted icon) or the button row. A room
 * click goes to ActionClickListener with that room, and the button goes to ClickActionListener
 * with code 3.
 */
package app.callbacks;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Room;

import app.utilities.AppUtils;

import java.util.List;

public final class RoomListAdapter extends BaseAdapter {

    /**
     * Must also be a ZalnovelActivity, since the constructor casts it for inflating views and
     * reading resources.
     */
    public final Marker owner;
    public final List<Room> rooms;
    public final ZalnovelActivity activity;

    public RoomListAdapter(final Marker owner, final List<Room> rooms) {
        this.owner = owner;
        this.activity = (ZalnovelActivity) owner;
        this.rooms = rooms;
    }


    @Override
    public final int getCount() {
        // Example: three rooms give a count of 4, with positions 0 to 2 as rooms and 3 as the
        // button. An empty list still gives one button row.
        return this.rooms.size() + 1;
    }


    @Override
    public final Object getItem(final int n) {
        // The final position returns null, not a Room.
        if (n < this.rooms.size()) {
            return this.rooms.get(n);
        }
        return null;
    }


    @Override
    public final long getItemId(final int n) {
        // Serves as a row kind, not a stable id: every room shares 0.
        if (n < this.rooms.size()) {
            return 0L;
        }
        return 1L;
    }


    @Override
    public final View getView(final int n, final View view, final ViewGroup viewGroup) {
        final ZalnovelActivity activity = this.activity;
        // The recycled view argument is ignored; each call builds a new row.
        final LayoutInflater from = LayoutInflater.from(activity);
        if (this.getItemId(n) == 0L) {
            // Inflated with a null parent. The check icon is set and then hidden just below.
            final View inflate = from.inflate(R.layout.list_item_location_create, null, true);
            final ImageView imageView = (ImageView)inflate.findViewById(R.id.ivCheck);
            final TextView textView = (TextView)inflate.findViewById(R.id.tvLocationType);
            final ImageView imageView2 = (ImageView)inflate.findViewById(R.id.ivLocationType);
            final Room room = (Room)this.getItem(n);
            inflate.setBackground(new ColorDrawable(activity.getColor(R.color.white)));
            imageView.setImageDrawable(activity.getDrawable(R.drawable.icon_checkmark));
            textView.setText((CharSequence)room.name);
            textView.setTextColor(activity.getColor(R.color.black));
            imageView2.setImageDrawable(room.getIcon(activity));
            // mutate() gives this icon its own drawable state, so the black filter does not spread
            // to other users of the same drawable.
            imageView2.getDrawable().mutate().setColorFilter(activity.getColor(R.color.black), PorterDuff.Mode.SRC_IN);
            imageView.setVisibility(View.GONE);
            inflate.setOnClickListener((View.OnClickListener)new ActionClickListener(0, this, room));
            return inflate;
        }
        final LinearLayout linearLayout = new LinearLayout(activity);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The button gets 15 dp side margins and 35
        // dp above it.
        linearLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        final Button button = new Button(activity);
        button.setBackground(activity.getDrawable(R.drawable.button_custom));
        button.setText(activity.getString(R.string.create_room));
        button.setTextColor(activity.getColor(R.color.white));
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        layoutParams.setMargins((int) AppUtils.dpToPx(activity, 15.0f), (int)AppUtils.dpToPx(activity, 35.0f), (int)AppUtils.dpToPx(activity, 15.0f), 0);
        button.setLayoutParams(layoutParams);
        button.setOnClickListener((View.OnClickListener)new ClickActionListener(3, this));
        linearLayout.addView((View)button);
        return (View)linearLayout;
    }
}
