/*
 * Receives a SeekBarDialogFragment's outcome: either the accepted value or a cancel.
 */
package device.ui;

public interface ValueListener
{
    void onValueSelected(int value);

    void onCancelled();
}
