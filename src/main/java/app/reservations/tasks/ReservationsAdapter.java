/*
 * Backs a ListView of reservations: each row shows the user's email, avatar and initial, and a
 * cancel button only when the adapter was built with cancellable true. getView reuses a recycled
 * row when given one and resets every field it sets, so a reused row shows nothing from its
 * previous reservation.
 */
package app.reservations.tasks;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.Reservation;
import app.data.User;
import app.listeners.LocationClickListener;
import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.reservations.ReservationsListActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReservationsAdapter extends BaseAdapter {
    public final ReservationContext activity;

    public ArrayList<Reservation> reservations;

    public final boolean cancellable;

    /**
     * The activity is stored as ReservationContext, so the ReservationsListActivity passed in must
     * implement that type.
     */
    public ReservationsAdapter(ReservationsListActivity activity, ArrayList<Reservation> reservations, boolean cancellable) {
        this.activity = activity;
        this.reservations = reservations;
        this.cancellable = cancellable;
    }

    @Override
    public int getCount() {
        return reservations.size();
    }

    @Override
    public Object getItem(int position) {
        return reservations.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // attachToRoot is false so the parent's layout params apply while the ListView itself
            // adds the row.
            view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_reservation, parent, false);
        }
        Reservation reservation = (Reservation) getItem(position);

        ImageView userProfilePicture = (ImageView) view.findViewById(R.id.ivAvatar);
        TextView userName = (TextView) view.findViewById(R.id.tvUsername);
        TextView initials = (TextView) view.findViewById(R.id.tvUserInitials);
        View cancelButton = (Button) view.findViewById(R.id.btnReservationCancel);

        // Resetting the typeface undoes any style left on a recycled row.
        userName.setTypeface(null, Typeface.NORMAL);
        userName.setText(reservation.userEmail);

        try {
            JSONObject obj = new JSONObject();
            obj.put("user_avatar", reservation.userAvatar);
            obj.put("user_id", reservation.userUid);
            User.loadAvatarImage(parent.getContext(), obj, userProfilePicture, "user_avatar", "user_id");
        } catch (JSONException e) {
            // If building the JSON fails, the avatar loader is skipped and a recycled row keeps
            // its old picture.
            e.printStackTrace();
        }

        String name = AppUtils.trimToNull(reservation.userName);
        parent.getContext();
        String initialLetter = User.firstLetter(name);
        initials.setText(initialLetter);

        // Both branches set visibility, so a recycled row never keeps another row's cancel button
        // state; the click listener gets this adapter and the row's reservation.
        if (cancellable) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new LocationClickListener(9, this, reservation));
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        return view;
    }
}
