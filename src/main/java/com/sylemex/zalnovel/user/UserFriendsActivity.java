package com.sylemex.zalnovel.user;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import java.util.ArrayList;

import account.FriendsHost;
import account.FriendsView;
import account.LocationShareAdapter;
import app.data.Friend;

/**
 * The users that share their position with this user (user/friends), with a first row to switch
 * sharing this user's own position. A friend's row opens that friend's position log.
 */
public class UserFriendsActivity extends ZalnovelActivity implements FriendsView {

    public FriendsHost presenter;
    public ListView listView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_friends);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.user_friends_title));
        }

        this.listView = findViewById(R.id.listView);
        this.listView.setSelector(android.R.color.transparent);
        this.listView.setCacheColorHint(getColor(android.R.color.transparent));
        this.progressBar = findViewById(R.id.progressBar);
        // Tints the spinner with the accent color. SRC_ATOP keeps the drawable's shape and
        // replaces only its color.
        this.progressBar.getIndeterminateDrawable().setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);

        // The presenter loads the friends (or shows an empty list when sharing is off).
        this.presenter = new FriendsHost(this);
    }

    /**
     * Shows the friends; sharePosition is the state of this user's own sharing switch.
     */
    public final void showFriends(ArrayList<Friend> friends, boolean sharePosition) {
        // The spinner is hidden for any result, including an empty list.
        this.progressBar.setVisibility(View.GONE);
        // A null list is shown as an empty one, so the adapter never holds null.
        LocationShareAdapter adapter = new LocationShareAdapter(this, friends != null ? friends : new ArrayList<>());
        adapter.sharePosition = sharePosition;
        this.listView.setAdapter(adapter);
    }

    /**
     * Replaces the friends of the list already shown (sharing switched off empties it).
     */
    public final void setFriendsList(ArrayList<Friend> friends, boolean sharePosition) {
        // The adapter already set is reused, so the list keeps its scroll position. Its items are
        // replaced directly, which is why notifyDataSetChanged is needed. Before the first
        // showFriends there is no such adapter, and a new one is built.
        if (this.listView.getAdapter() instanceof LocationShareAdapter) {
            LocationShareAdapter adapter = (LocationShareAdapter) this.listView.getAdapter();
            adapter.items = friends != null ? friends : new ArrayList<>();
            adapter.sharePosition = sharePosition;
            adapter.notifyDataSetChanged();
        } else {
            showFriends(friends, sharePosition);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
