package app.invitations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Room;

import java.util.List;

import app.callbacks.ActionClickListener;

/**
 * Shows rooms for selection, one row per room with its icon and name. A room whose enter flag is
 * set is drawn in the action bar blue with a check mark; any other room is drawn in black with the
 * check hidden. Clicking a row passes the adapter and that room to an action listener. The adapter
 * keeps the given list itself, so count and items follow that list.
 */
public final class LocationListAdapter extends BaseAdapter {
    public final static int VIEW_TYPE;
    public final List<Room> rooms;
    public final RoomSelectionView host;
    public final ZalnovelActivity context;


    public LocationListAdapter(@NonNull RoomSelectionView host, @NonNull List<Room> rooms) {
        this.host = host;
        this.context = (ZalnovelActivity) host;
        this.rooms = rooms;
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int i) {
        return rooms.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids can't tell rooms apart.
        return 0;
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Context context = this.context;

        View rowView;
        // A recycled row is reused as it is; every field that shows room data is set again below,
        // so nothing from the previous room remains visible.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.list_item_location_create, null, true);
        } else {
            rowView = view;
        }

        ImageView ivCheck = rowView.findViewById(R.id.ivCheck);
        TextView tvLocationType = rowView.findViewById(R.id.tvLocationType);
        ImageView ivLocationType = rowView.findViewById(R.id.ivLocationType);

        Room item = (Room) getItem(i);

        rowView.setBackground(new ColorDrawable(context.getColor(R.color.white)));

        tvLocationType.setText(item.name);
        ivLocationType.setImageDrawable(item.getIcon(context));

        if (item.enter) {
            ivCheck.setVisibility(View.VISIBLE);
            tvLocationType.setTextColor(context.getColor(R.color.blue_actionbar));
            // mutate gives this row's icon its own drawable state, so the tint doesn't spread to
            // other places that use the same icon.
            ivLocationType.getDrawable().mutate().setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_IN);
        } else {
            ivCheck.setVisibility(View.GONE);
            tvLocationType.setTextColor(context.getColor(R.color.black));
            ivLocationType.getDrawable().mutate().setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        }

        // A new listener is set on each bind, so a recycled row clicks through to the room it now
        // shows.
        rowView.setOnClickListener(new ActionClickListener(3, this, item));


        return rowView;
    }

    static {
        VIEW_TYPE = 0;
    }
}
