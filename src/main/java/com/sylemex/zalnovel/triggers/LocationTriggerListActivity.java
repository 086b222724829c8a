/*
 * Shows the location's automations in one list and keeps that list in step with results from the
 * screens it launches, without a reload. TriggerListLoader fills the list in onCreate and again on
 * each swipe-to-refresh. onActivityResult edits the adapter's five section lists (disabled,
 * location, time, protect, device) in place and sends the matching row notification. Request code
 * 0 brings a new trigger to add. Request code 1 brings an edited trigger plus an extra saying
 * whether it was switched on or off, changed or deleted. While the RecyclerView has no adapter,
 * results are ignored.
 */
package com.sylemex.zalnovel.triggers;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.triggers.TriggerListAdapter;
import app.triggers.TriggerListLoader;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Trigger;

public class LocationTriggerListActivity extends ZalnovelActivity implements SwipeRefreshLayout.OnRefreshListener {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Created once in onCreate and reused by onRefresh, so the first load and every swipe reload
     * go through the same object.
     */
    public TriggerListLoader loader;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recycler_list);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.automated_actions));
        }

        loader = new TriggerListLoader(this);

        View mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);

        // Initialize recyclerview
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Initialize refresh layout
        refreshLayout = findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(this.getAccentColor());

        // Starts the first load; onRefresh makes the same call for later reloads.
        loader.loadTriggers();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 returns a newly created trigger, which is handed to the adapter's
        // addTrigger as is.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Trigger newTrigger = data.getParcelableExtra("trigger");

                if (recyclerView.getAdapter() != null) {
                    ((TriggerListAdapter) recyclerView.getAdapter()).addTrigger(newTrigger);
                }
            }
        } else if (requestCode == 1) {
            // Only RESULT_OK is handled; a cancelled edit leaves the list untouched.
            if (resultCode == RESULT_OK) {
                Trigger newTrigger = data.getParcelableExtra("trigger");

                // The "disabled" extra is checked only for presence and its value is never read.
                // It is tested before "modified" and "deleted", so it wins when more than one is
                // set.
                if (data.hasExtra("disabled")) {
                    if (recyclerView.getAdapter() != null) {
                        TriggerListAdapter adapter = (TriggerListAdapter) recyclerView.getAdapter();
                        // position counts the rows scanned and starts at -1, so the first row
                        // checked becomes 0. After a match it holds the removed row's index in the
                        // whole adapter, not only in its section.
                        int position = -1;
                        boolean notified = false;

                        // The trigger was switched on or off: take it out of the list it was in and add it again
                        if (newTrigger.enabled == true) {
                            // i advances only on a miss, because a hit removes the row and breaks
                            // out at once. Example: a match at i = 2 leaves position at 2.
                            for (int i = 0; i < adapter.disabledTriggers.size();) {
                                position++;
                                if (adapter.disabledTriggers.get(i).uid.equals(newTrigger.uid)) {
                                    adapter.disabledTriggers.remove(i);
                                    notified = true;
                                    break;
                                }
                                else i++;

                            }
                        }
                        else {
                            // Rows run disabled, location, time, protect, device, so a scan of an
                            // enabled section starts counting after all sections before it. Example: 3
                            // disabled triggers and a match at index 1 of the location list give
                            // position 3 + 1 = 4.
                            position = adapter.disabledTriggers.size() - 1;

                            // A trigger that was just switched off is looked for in the enabled
                            // section picked by its event type, tested in the order localization,
                            // time, protect, device. If it has none of these, nothing is found and
                            // the list stays as it is.
                            if (newTrigger.localizationEvent != null) {
                                for (int i = 0; i < adapter.locationTriggers.size(); i++) {
                                    position++;
                                    if (adapter.locationTriggers.get(i).uid.equals(newTrigger.uid)) {
                                        adapter.locationTriggers.remove(i);
                                        notified = true;
                                        break;
                                    }
                                }
                            }

                            else if (newTrigger.timeEvent != null) {
                                // Skips the location rows. Example: 3 disabled and 2 location
                                // triggers with a match at time index 0 give 2 + 2 + 1 = 5.
                                position += adapter.locationTriggers.size();
                                for (int i = 0; i < adapter.timeTriggers.size(); i++) {
                                    position++;
                                    if (adapter.timeTriggers.get(i).uid.equals(newTrigger.uid)) {
                                        adapter.timeTriggers.remove(i);
                                        notified = true;
                                        break;
                                    }
                                }
                            }

                            else if (newTrigger.protectEvent != null) {
                                position += adapter.locationTriggers.size() + adapter.timeTriggers.size();
                                for (int i = 0; i < adapter.protectModeTriggers.size(); i++) {
                                    position++;
                                    if (adapter.protectModeTriggers.get(i).uid.equals(newTrigger.uid)) {
                                        adapter.protectModeTriggers.remove(i);
                                        notified = true;
                                        break;
                                    }
                                }
                            }

                            else if (newTrigger.deviceEvent != null) {
                                position += adapter.locationTriggers.size() + adapter.timeTriggers.size() + adapter.protectModeTriggers.size();
                                for (int i = 0; i < adapter.deviceTriggers.size(); i++) {
                                    position++;
                                    if (adapter.deviceTriggers.get(i).uid.equals(newTrigger.uid)) {
                                        adapter.deviceTriggers.remove(i);
                                        notified = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // Runs only when the old copy was found. The removal is reported at its
                        // old row, then addTrigger inserts the new state, so the row moves from
                        // one section to the other.
                        if (notified) {
                            adapter.notifyItemRemoved(position);
                            adapter.addTrigger(newTrigger);
                        }
                    }
                } else if (data.getBooleanExtra("modified", false) == true) {
                    if (recyclerView.getAdapter() != null) {
                        TriggerListAdapter adapter = (TriggerListAdapter) recyclerView.getAdapter();

                        // The scan, the replacement and the notification run under the adapter's
                        // lock, so other code that locks the same adapter cannot run in between.
                        synchronized (adapter) {
                            int position = -1;
                            boolean notified = false;

                            // This edit keeps the enabled state, so the old copy is found by uid
                            // in the section that matches the new state. It is replaced at the
                            // same list index, and the section's order is kept.
                            if (newTrigger.enabled) {
                                if (newTrigger.localizationEvent != null) {
                                    for (int i = 0; i < adapter.locationTriggers.size(); i++) {
                                        if (adapter.locationTriggers.get(i).uid.equals(newTrigger.uid)) {
                                            // Here position is an index within one section, not an
                                            // adapter row.
                                            position = i;
                                            notified = true;
                                            break;
                                        }
                                    }

                                    if (notified) {
                                        adapter.locationTriggers.set(position, newTrigger);
                                    }
                                }

                                else if (newTrigger.timeEvent != null) {
                                    for (int i = 0; i < adapter.timeTriggers.size(); i++) {
                                        if (adapter.timeTriggers.get(i).uid.equals(newTrigger.uid)) {
                                            position = i;
                                            notified = true;
                                            break;
                                        }
                                    }

                                    if (notified) {
                                        adapter.timeTriggers.set(position, newTrigger);
                                    }
                                }

                                else if (newTrigger.protectEvent != null) {
                                    for (int i = 0; i < adapter.protectModeTriggers.size(); i++) {
                                        if (adapter.protectModeTriggers.get(i).uid.equals(newTrigger.uid)) {
                                            position = i;
                                            notified = true;
                                            break;
                                        }
                                    }

                                    if (notified) {
                                        adapter.protectModeTriggers.set(position, newTrigger);
                                    }
                                }

                                else if (newTrigger.deviceEvent != null) {
                                    for (int i = 0; i < adapter.deviceTriggers.size(); i++) {
                                        if (adapter.deviceTriggers.get(i).uid.equals(newTrigger.uid)) {
                                            position = i;
                                            notified = true;
                                            break;
                                        }
                                    }

                                    if (notified) {
                                        adapter.deviceTriggers.set(position, newTrigger);
                                    }
                                }
                            }
                            else {
                                // A disabled trigger is searched only in the disabled section,
                                // whatever its event type.
                                for (int i = 0; i < adapter.disabledTriggers.size(); i++) {
                                    if (adapter.disabledTriggers.get(i).uid.equals(newTrigger.uid)) {
                                        position = i;
                                        notified = true;
                                        break;
                                    }
                                }

                                if (notified) {
                                    adapter.disabledTriggers.set(position, newTrigger);
                                }
                            }

                            // The section index is turned into an adapter row with indexOfTrigger
                            // after the replacement. If that returns -1, no change is reported.
                            if (notified == true) {
                                position = adapter.indexOfTrigger(newTrigger);
                                if (position != -1) {
                                    adapter.notifyItemChanged(position);
                                }
                            }
                        }
                    }
                } else if (data.getBooleanExtra("deleted", false) == true) {
                    if (recyclerView.getAdapter() != null) {
                        TriggerListAdapter adapter = (TriggerListAdapter) recyclerView.getAdapter();
                        // Taken before the removal below, while the trigger still occupies its
                        // row.
                        int position = adapter.indexOfTrigger(newTrigger);

                        // Unlike the uid scans above, these branches use List.remove(Object),
                        // which matches by Trigger.equals. The section is chosen the same way as
                        // in the other branches: disabled first, then by event type.
                        if (newTrigger.enabled == false) {
                            adapter.disabledTriggers.remove(newTrigger);
                        }
                        else if (newTrigger.localizationEvent != null) {
                            adapter.locationTriggers.remove(newTrigger);
                        }
                        else if (newTrigger.timeEvent != null) {
                            adapter.timeTriggers.remove(newTrigger);
                        }
                        else if (newTrigger.protectEvent != null) {
                            adapter.protectModeTriggers.remove(newTrigger);
                        }
                        else if (newTrigger.deviceEvent != null) {
                            adapter.deviceTriggers.remove(newTrigger);
                        }

                        // The row found before the removal is reported as removed.
                        adapter.notifyItemRemoved(position);
                    }
                }
            }
        } //close elseif request code 1
    } //close onactivityresult

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow only closes this screen and returns to whatever is below it.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        // Returning false leaves every other menu item to the default handling.
        return false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onRefresh() {
        // A swipe reloads through the loader built in onCreate.
        loader.loadTriggers();
    }
}
