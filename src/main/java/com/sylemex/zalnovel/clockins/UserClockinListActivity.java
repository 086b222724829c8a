/*
 * Shows a user's clock-ins for one week, with text fields for work and break time and a list for
 * the entries. WeekRange holds the week's start and end calendars. toNextWeek and toPreviousWeek
 * move both calendars by one week and then start a TaskRunnable on a new thread against the same
 * WeekRange to load that week.
 */
package com.sylemex.zalnovel.clockins;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import java.util.Calendar;

import app.clockin.ClockinListener;
import app.clockin.TaskRunnable;
import app.clockin.WeekRange;

/**
 * Class to display User Clock-ins per week
 */
public class UserClockinListActivity extends ZalnovelActivity implements ClockinListener {

    public TextView dateText;
    public FrameLayout nextWeekLayout;

    public TextView workTimeText;
    public TextView breakTimeText;
    public ListView clockinList;

    public WeekRange weekController;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_clockin_list);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.mod_clockins_title));

        weekController = new WeekRange(this);

        dateText = findViewById(R.id.tvDate);
        // The date label is set only here; the week-change methods shown do not refresh it.
        dateText.setText(getString(R.string.from_day_to_day, weekController.getStartLabel(), weekController.getEndLabel()));

        nextWeekLayout = findViewById(R.id.flNextWeek);
        // The next-week control starts hidden.
        nextWeekLayout.setVisibility(View.GONE);

        workTimeText = findViewById(R.id.tvWorkTime);
        breakTimeText = findViewById(R.id.tvBreakTime);
        clockinList = findViewById(R.id.listView);

        // Loading runs off the UI thread. Each call starts a new thread that shares
        // weekController, so quick taps can run loads at the same time.
        Thread thread = new Thread(new TaskRunnable(0, weekController));
        thread.start();
    }

    /**
     * Call to load data for the next week
     * @param v: current activity view
     */
    public void toNextWeek(View v){

        // Both ends move together so the range always spans the same single week.
        weekController.startDate.add(Calendar.WEEK_OF_YEAR, 1);
        weekController.endDate.add(Calendar.WEEK_OF_YEAR, 1);
        Thread thread = new Thread(new TaskRunnable(0, weekController));
        thread.start();
    }

    /**
     * Call to load data for the previous week
     * @param v: current activity view
     */
    public void toPreviousWeek(View v){
        weekController.startDate.add(Calendar.WEEK_OF_YEAR, -1);
        weekController.endDate.add(Calendar.WEEK_OF_YEAR, -1);
        Thread thread = new Thread(new TaskRunnable(0, weekController));
        thread.start();
    }
    
}
