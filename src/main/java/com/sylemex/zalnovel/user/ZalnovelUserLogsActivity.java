package com.sylemex.zalnovel.user;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.UserLogsLoader;

import app.data.Friend;
import app.widgets.EndlessScrollListener;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity log of a user (user/logs): the current user's own ("my_position" true, from the
 * superuser settings) or a friend's (from the friends list). "current_position" holds the user,
 * as a Friend or as the JSON text of the user; its last position heads the list (UserLogAdapter).
 * Pages load as the list is scrolled (UserLogsScrollListener).
 */
public class ZalnovelUserLogsActivity extends ZalnovelActivity {
    public Friend user;
    public UserLogsLoader logsLoader;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    /** Loads the next pages; set once the first page is shown (UserLogsUpdater). */
    public EndlessScrollListener locationSharer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_logs);
        super.onCreate(savedInstanceState);

        // Without a readable user the screen closes before any view or loader is set up.
        this.user = readUser();
        if (this.user == null) {
            finish();
            return;
        }
        // Without a name the activity's default title stays.
        if (this.user.name != null) {
            setTitle(this.user.name);
        }

        this.recyclerView = findViewById(R.id.recyclerView);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);

        this.logsLoader = new UserLogsLoader(this);
        this.logsLoader.friend = this.user;
        // Starts with 0. The following pages are requested by locationSharer once it is set.
        this.logsLoader.loadLogs(0);
    }

    private Friend readUser() {
        Object extra = getIntent().getExtras() != null ? getIntent().getExtras().get("current_position") : null;
        // Any Parcelable extra is cast to Friend, so a Parcelable "current_position" must be a
        // Friend.
        if (extra instanceof Parcelable) {
            return (Friend) extra;
        }
        // Invalid JSON text closes the screen. A uid missing from the JSON is taken from the "uid"
        // extra, and may stay null.
        if (extra instanceof String) {
            Friend friend = new Friend();
            try {
                friend.fromJson(new JSONObject((String) extra));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            if (friend.uid == null) {
                friend.uid = getIntent().getStringExtra("uid");
            }
            return friend;
        }
        return null;
    }

    public final void hideLoading() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }
}
