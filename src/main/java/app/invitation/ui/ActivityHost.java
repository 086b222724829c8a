package app.invitation.ui;

/**
 * An activity that hands its intent to {@link ActivityIntentData}: the invitation group wizard.
 */
public interface ActivityHost { }
