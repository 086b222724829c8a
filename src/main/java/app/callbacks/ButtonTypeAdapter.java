/*
 * Shows each button type the device allows as one list row, plus one extra row at the end that
 * holds an update button. The allowed types are read once in the constructor, and their order sets
 * the row positions. Each type row is inflated from a layout and gets its own click listener built
 * from this adapter and its position. The row whose type equals the device's current buttonType is
 * marked with blue text and a blue checkmark. getItem and getItemId return fixed values, so click
 * handling depends on the row position and the adapter's public fields.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.listeners.DialogClickListener;
import app.utilities.AppUtils;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceButtonTypeConfigActivity;
import com.sylemex.sentiolibrary.models.Device;

public final class ButtonTypeAdapter extends BaseAdapter {
    public final Context context;
    public final Device device;
    /**
     * Taken from device.getAllowedButtonTypes() at construction and never reloaded, so the rows do
     * not change if the device's allowed types change later.
     */
    public final Device.ButtonType[] buttonTypes;
    public final DeviceButtonTypeConfigActivity activity;

    public ButtonTypeAdapter(DeviceButtonTypeConfigActivity activity, Device device) {
        this.activity = activity;
        // Layouts, strings, colours and drawables are all loaded through the application context,
        // not through the activity.
        this.context = activity.getApplicationContext();
        this.device = device;
        buttonTypes = device.getAllowedButtonTypes();
    }

    @Override
    public final int getCount() {
        // The extra row is the update button, e.g. 3 allowed types give a count of 4: positions 0
        // to 2 are types and position 3 is the button.
        return buttonTypes.length + 1;
    }

    @Override
    public final Object getItem(int position) {
        // Returns null for every position, so callers cannot use getItem to look up a type.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // The recycled view passed in is ignored, so every call builds a new row.
        if (position < buttonTypes.length) {
            var btn_view = LayoutInflater.from(context).inflate(R.layout.list_item_location_create, null, true);
            btn_view.setBackground(new ColorDrawable(context.getColor(R.color.white)));
            ((ImageView) btn_view.findViewById(R.id.ivCheck)).setImageDrawable(context.getDrawable(R.drawable.icon_checkmark));
            // The type icon is hidden in every type row, so only the text and the checkmark show.
            btn_view.findViewById(R.id.ivLocationType).setVisibility(View.GONE);
            ((TextView) btn_view.findViewById(R.id.tvLocationType)).setText(Device.getButtonType(context, buttonTypes[position]));
            // Uses == to compare the device's current type with this row's type.
            if (device.buttonType == buttonTypes[position]) {
                ((TextView) btn_view.findViewById(R.id.tvLocationType)).setTextColor(context.getColor(R.color.blue_actionbar));
                // mutate() gives this row its own drawable state, so the blue tint does not spread
                // to other views that share the checkmark drawable.
                btn_view.findViewById(R.id.ivCheck).setVisibility(View.VISIBLE);
                ((ImageView) btn_view.findViewById(R.id.ivCheck)).getDrawable().mutate().setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
            } else {
                ((TextView) btn_view.findViewById(R.id.tvLocationType)).setTextColor(context.getColor(R.color.black));
                ((ImageView) btn_view.findViewById(R.id.ivLocationType)).getDrawable().mutate().setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_IN);
                btn_view.findViewById(R.id.ivCheck).setVisibility(View.GONE);
            }
            // The listener gets the adapter and the row position so the click can tell which type
            // was chosen.
            btn_view.setOnClickListener(new ItemClickListener(this, position));
            return btn_view;
        }
        // Only the final position reaches this point; its row is built in code rather than
        // inflated.
        var button_layout = new LinearLayout(context);
        button_layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        var positive = new Button(context);
        positive.setBackground(context.getDrawable(R.drawable.button_custom));
        positive.setText(context.getString(R.string.update));
        positive.setTextColor(context.getColor(R.color.white));
        var button_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins are 15dp on the sides and 35dp above and below, converted to pixels and cut down
        // to int by the cast.
        button_params.setMargins((int) AppUtils.dpToPx(context, 15), (int) AppUtils.dpToPx(context, 35), (int) AppUtils.dpToPx(context, 15), (int) AppUtils.dpToPx(context, 35));
        positive.setLayoutParams(button_params);
        // Mode 1 together with this adapter tells the listener which action the update button
        // runs.
        positive.setOnClickListener(new DialogClickListener(1, this));
        button_layout.addView(positive);
        return button_layout;
    }
}
