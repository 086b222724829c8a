package app.clockin;

/**
 * The clock-in list screen (UserClockinListActivity) as WeekRange holds it; WeekRange and the
 * loading task cast it to the activity or to Context where they need one.
 */
public interface ClockinListener {}
