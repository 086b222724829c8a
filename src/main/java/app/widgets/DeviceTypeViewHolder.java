/*
 * Holds the child views of one device type list row. They are looked up once, when the holder is
 * created, so binding code can set text and icons without searching the view tree again.
 */
package app.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;

public final class DeviceTypeViewHolder extends RecyclerView.ViewHolder {

    // UI elements
    public final LinearLayout headerLayout;
    public final LinearLayout itemHandleLayout;
    public final ImageView iconBackground;
    public final ImageView divider;
    public final TextView deviceTypeText;
    public final TextView leftTopText;
    public final TextView leftBottomText;
    public final TextView leftBottomText2;
    public final TextView rightText;

    public DeviceTypeViewHolder(View itemView) {

        super(itemView);

        // Find the UI elements.
        headerLayout = itemView.findViewById(R.id.linlaDeviceTypeHeader);
        // The icon image and drag handle are found but kept only in locals, so other code reaches
        // them only through itemView.
        ImageView iconImage = itemView.findViewById(R.id.ivDeviceType);
        deviceTypeText = itemView.findViewById(R.id.tvDeviceType);
        itemHandleLayout = itemView.findViewById(R.id.linlaItemHandle);
        iconBackground = itemView.findViewById(R.id.ivIconBackground);
        ImageView dragHandle = itemView.findViewById(R.id.drag_handle);
        leftTopText = itemView.findViewById(R.id.tvLeftTop);
        leftBottomText = itemView.findViewById(R.id.tvLeftBottom);
        leftBottomText2 = itemView.findViewById(R.id.tvLeftBottom2);
        rightText = itemView.findViewById(R.id.tvRight);
        // findViewById returns null when the layout has no view with that id.
        divider = itemView.findViewById(R.id.divider);
    }
}
