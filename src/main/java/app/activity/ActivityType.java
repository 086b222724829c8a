/*
 * Coarse activity categories, each holding its matching DetectedActivity constant in typeId.
 */
package app.activity;

public enum ActivityType
{
    UNKNOWN (4),  // DetectedActivity.UNKNOWN
    STILL (3),    // DetectedActivity.STILL
    WALKING (7),  // DetectedActivity.WALKING
    VEHICLE (0);  // DetectedActivity.IN_VEHICLE

    public final int typeId;
    ActivityType (int typeId)
    {
        this.typeId = typeId;
    }
}
