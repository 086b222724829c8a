/*
 * Callback interface for observers of activity state; the manager calls onTransition after the
 * filter accepts a state.
 */
package app.activity;

public interface ActivityListener
{
    void onActiveChanged (boolean active);
    void onTransition();
}
