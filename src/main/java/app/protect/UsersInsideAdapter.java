/*
 * Feeds a list of Friend objects to an Android list, one padded TextView per row showing the first
 * name and, when present, the last name. A null list given to the constructor is replaced by an
 * empty one, so the count is zero instead of failing.
 */
package app.protect;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylemex.zalnovel.protect.ProtectUsersInsideActivity;

import app.data.Friend;

import java.util.ArrayList;

/**
 * The users inside the location's zone, one name a row.
 */
public final class UsersInsideAdapter extends BaseAdapter {

    public final ProtectUsersInsideActivity activity;
    public ArrayList<Friend> users;

    public UsersInsideAdapter(ProtectUsersInsideActivity activity, ArrayList<Friend> users) {
        this.activity = activity;
        this.users = users != null ? users : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; any other kind is dropped and a
        // fresh TextView is built from the parent's context.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        // Converts 16 dp to pixels for the current screen density, so at a density of 2.0 each
        // side gets 32 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        Friend user = users.get(position);
        // A null first name becomes empty, and the last name is appended after a space only when
        // it is non-empty, so "Ana" with "Ruiz" gives "Ana Ruiz" and a null name with "Ruiz" gives
        // " Ruiz".
        String name = user.name != null ? user.name : "";
        if (user.lastName != null && !user.lastName.isEmpty())
            name = name + " " + user.lastName;
        row.setText(name);
        return row;
    }
}
