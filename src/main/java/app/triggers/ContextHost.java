package app.triggers;

/**
 * Screen that creates or edits a trigger (Z.triggers.TriggerCreationActivity implements it); the
 * TriggerCreationModel and its error tasks report to it.
 */
public interface ContextHost {
}
