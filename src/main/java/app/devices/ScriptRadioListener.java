/*
 * Radio group listener that works in one of two modes. In mode 0 the target is a
 * ZalnovelDeviceScriptActivity, and btnOn, btnOff and btnToggle set its scriptType to 1, 0 and 2;
 * any other id leaves it as it is. In every other mode the target is a LinearLayout that is shown
 * only while btnEmail is checked.
 */
package app.devices;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.extra.ZalnovelDeviceScriptActivity;

public final class ScriptRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    /**
     * Typed as KeyEvent.Callback, which both Activity and View implement, so one field can hold
     * either target; each mode casts it to the type it expects.
     */
    public final KeyEvent.Callback target;

    public ScriptRadioListener(KeyEvent.Callback target, int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (mode) {
            case 0:
                ZalnovelDeviceScriptActivity activity = (ZalnovelDeviceScriptActivity) target;
                if (checkedId == R.id.btnOn) {
                    activity.scriptType = 1;
                } else if (checkedId == R.id.btnOff) {
                    activity.scriptType = 0;
                } else if (checkedId == R.id.btnToggle) {
                    activity.scriptType = 2;
                }
                break;
            default:
                LinearLayout layout = (LinearLayout) target;
                // Any checked id other than btnEmail hides the layout, and GONE also frees its
                // space.
                int visibility = (checkedId == R.id.btnEmail) ?
                        View.VISIBLE : View.GONE;
                layout.setVisibility(visibility);
                break;
        }
    }
}
