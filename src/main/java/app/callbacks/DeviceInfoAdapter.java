/*
 * Supplies device-information rows to a RecyclerView, taking each row's type from its position
 * alone: position 0 is the device card, 1 the setting row, and positions beyond 2 are headers.
 * Holders are made per view type, and binding works out the type again from the position before
 * casting the holder. viewMode is read only when a setting row is bound, and the payload bind
 * overload goes straight to the full bind.
 */
package app.callbacks;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;

import java.util.List;

import device.ui.DeviceCardViewHolder;
import utils.DisplayUtils;

public final class DeviceInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The type values only need to be distinct, not consecutive: RecyclerView keeps recycled
     * holders in pools keyed by view type, so two equal values would hand one type's holder to a
     * row of the other.
     */
    private static final int ITEM_TYPE_DEVICE = 0;
    private static final int ITEM_TYPE_HEADER = 10;
    private static final int ITEM_TYPE_SETTING = 2;
    private static final int ITEM_TYPE_APPROACH_TRIGGER = 12;
    private static final int ITEM_TYPE_CONTROL = 13;

    private static final int ITEM_TYPE_LINEAR = 14;

    /**
     * Read only while binding a setting row; values 0 to 4 each have their own branch, and any
     * other value takes the last one.
     */
    public int viewMode;


    @Override
    public int getItemViewType(int position) {
        // No data is consulted, so the device card and setting row always sit at positions 0 and
        // 1.
        switch (position) {
            case 0:
                return ITEM_TYPE_DEVICE;
            case 1:
                return ITEM_TYPE_SETTING;
            case 2:
                throw null;
        }

        // Every position other than 0, 1 and 2 is a header.
        return ITEM_TYPE_HEADER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // A viewType matching no case leaves holder null, and that null is what gets returned.
        switch (viewType) {
            case ITEM_TYPE_DEVICE:
                // Inflating against parent with attachToRoot false gives the row the parent's
                // layout params without adding it; RecyclerView attaches it itself.
                View rowView = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.deviceinfo_generic_row, parent, false);
                holder = new DeviceCardViewHolder(rowView);
                break;
            case ITEM_TYPE_SETTING:
                LinearLayout settingRow = new LinearLayout(null);
                settingRow.setOrientation(LinearLayout.HORIZONTAL);
                settingRow.setGravity(Gravity.END);
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                DisplayUtils.dpToPx(null, 15.0F);
                throw null;
            case ITEM_TYPE_HEADER:
                new LinearLayout(null).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                throw null;
            case ITEM_TYPE_APPROACH_TRIGGER:
                // Inflated the same way as the device row, then wrapped so its title and
                // description views are looked up once.
                View triggerView = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_approach_trigger, parent, false);
                holder = new ApproachTriggerHolder(triggerView);
                break;
            case ITEM_TYPE_CONTROL:
                new LinearLayout(null).setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                new LinearLayout(null).setOrientation(LinearLayout.HORIZONTAL);
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                DisplayUtils.dpToPx(null, 15.0F);
                throw null;
            case ITEM_TYPE_LINEAR:
                LinearLayout lirow = new LinearLayout(null);
                holder = new LinearHolder(lirow);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from position instead of read from the holder, so each cast
        // below relies on getItemViewType giving the same answer it gave when the holder was
        // created.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case ITEM_TYPE_DEVICE:
                DeviceCardViewHolder deviceHolder = (DeviceCardViewHolder) holder;
                throw null;
            case ITEM_TYPE_HEADER:
                HeaderHolder headerHolder = (HeaderHolder) holder;
                throw null;
            case ITEM_TYPE_SETTING:
                SettingHolder holder3 = (SettingHolder) holder;

                if (viewMode == 0) {
                    throw null;
                } else if (viewMode == 1) {
                    throw null;
                } else if (viewMode == 2) {
                    throw null;
                } else if (viewMode == 3) {
                    throw null;
                } else if (viewMode == 4) {
                    throw null;
                }
                throw null;
            case ITEM_TYPE_APPROACH_TRIGGER:
                ApproachTriggerHolder holder17 = (ApproachTriggerHolder) holder;

                // Title and description come from fixed string resources, and the description is
                // made visible on each bind.
                holder17.title.setText(R.string.auto_open);

                holder17.description.setText(R.string.auto_open_desc);
                holder17.description.setVisibility(View.VISIBLE);
                throw null;
            case ITEM_TYPE_CONTROL:
                ControlHolder holder18 = (ControlHolder) holder;
                throw null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Payloads are ignored, so a partial update rebinds the whole row just as a full bind
        // does.
        onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        throw null;
    }

    /**
     * Holder for header rows; it passes no item view to its superclass.
     */
    public static final class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder() {
            super(null);
        }
    }

    public static final class SettingHolder extends RecyclerView.ViewHolder {

        public SettingHolder() {
            super(null);
        }
    }

    public static final class ControlHolder extends RecyclerView.ViewHolder {

        public ControlHolder() {
            super(null);
        }
    }

    public static final class ApproachTriggerHolder extends RecyclerView.ViewHolder {

        public final TextView title;
        public final TextView description;

        /**
         * The views are looked up once per holder so binding does not search the layout again;
         * findViewById returns null if the layout lacks an id, and that null would only surface at
         * the first setText.
         */
        public ApproachTriggerHolder(View itemView) {
            super(itemView);
            final View layout = super.itemView;

            title = (TextView) layout.findViewById(R.id.tvTitle);
            description = (TextView) layout.findViewById(R.id.tvDescription);
            Switch autoopen = (Switch) layout.findViewById(R.id.swApproach);
        }
    }

    /**
     * The LinearLayout passed in becomes the holder's item view as it is.
     */
    public static final class LinearHolder extends RecyclerView.ViewHolder {

        public LinearHolder(LinearLayout itemView) {
            super(itemView);
        }
    }
}
