/*
 * Lists the device types, and optionally the button types, that a device can be switched to, as
 * rows of a RecyclerView under a header that edits the device's description and room. The
 * constructor fixes the type set, recreates the device as the first allowed type, and builds
 * parallel name and icon arrays with device types first and button types after. getItemCount and
 * getItemViewType derive the row layout from those arrays, the button type and showFooter.
 * onCreateViewHolder and onBindViewHolder switch on the same view type codes. A click on a row is
 * handed to ButtonTypeClickListener with an index already offset into allowedTypes or
 * allowedButtonTypes.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;

import app.listeners.DialogClickListener;
import compat.DeviceIcons;
import app.utilities.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class DeviceTypeAdapter
extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cast to Context in the constructor, so the object passed in must also be a Context.
     */
    public final ActivityContext host;
    public final Context context;
    /**
     * Replaced in the constructor by a recreated instance. The header's description edits and the
     * selection checks read and write this instance, not the one passed in.
     */
    public com.sylemex.sentiolibrary.models.Device device;
    public boolean showArrow;
    /**
     * -1 asks the constructor to derive the type group from the device's parent. The final value
     * is passed to both getAllowedTypes calls.
     */
    public int deviceType;
    public boolean showFooter;

    /**
     * Parallel arrays: the first allowedTypes.length entries describe device types, and any
     * further entries describe allowedButtonTypes in order.
     */
    public String[] typeNames;
    public Drawable[] typeIcons;
    public com.sylemex.sentiolibrary.models.Device.DeviceType[] allowedTypes;
    /**
     * Stays null when the device passed in has an UNKNOWN button type, and getItemViewType then
     * never yields the button type codes 3 and 4.
     */
    public com.sylemex.sentiolibrary.models.Device.ButtonType[] allowedButtonTypes;

    public DeviceTypeAdapter(
            ActivityContext host_,
            com.sylemex.sentiolibrary.models.Device device_,
            boolean arrow,
            int type,
            boolean footer
    ) throws DeviceTypeNotSupportedException {

        this.host = host_;
        this.context = (Context) host;
        this.device = device_;
        this.showArrow = arrow;
        this.deviceType = type;
        this.showFooter = footer;

        // Only a device with a non-empty kitUid that differs from its own uid takes its group from
        // the parent. For example, a device whose uid equals its kitUid keeps -1.
        if (deviceType == -1) {
            if (device.kitUid != null && !device.kitUid.isEmpty()) {
                if (!this.device.uid.equals(this.device.kitUid)) {
                    this.deviceType = com.sylemex.sentiolibrary.models.DeviceGroup.groupIndexOf(
                            device.getParent(context).type
                    );
                }
            }
        }

        final List<String> names = device.getAllowedTypes(context, this.deviceType);
        this.allowedTypes = device.getAllowedTypes(this.deviceType);
        final List<Drawable> icons = new ArrayList<>(
                Arrays.asList(device.getAllowedTypesIcons(context, this.deviceType))
        );

        /* Initialize device with compatible type */
        this.device.originalType = device.type;
        // Takes the first allowed type, so getAllowedTypes must return at least one entry or this
        // line throws ArrayIndexOutOfBoundsException.
        this.device.type = allowedTypes[0];
        // Serializes the device under its new type, then builds an instance of the class for that
        // type and parses the same JSON into it, so field values carry over into the recreated
        // object.
        final JSONObject json = device.toJSONObject();
        this.device = com.sylemex.sentiolibrary.models.Device.createFromType(device.type, device.originalType);
        this.device.parse(json);
        /* Button type data is read from the device passed in, not the recreated one */
        this.device.buttonType = device_.getDefaultButtonType();

        /* Device can support a ButtonType */
        if (device_.buttonType != com.sylemex.sentiolibrary.models.Device.ButtonType.UNKNOWN) {
            // device_ is the same object that was changed at the type assignment above, so it
            // already holds allowedTypes[0].
            allowedButtonTypes = device_.getAllowedButtonTypes();
            names.addAll(device_.getAllowedButtonTypesDesc(context));
            icons.addAll(
                    Arrays.asList(
                            com.sylemex.sentiolibrary.models.Device.getButtonTypeIcons(
                                    allowedButtonTypes
                            )
                    )
            );
        }

        // Both arrays have the same length, which getItemCount uses as the number of selectable
        // rows.
        this.typeNames = names.toArray(new String[0]);
        this.typeIcons = icons.toArray(new Drawable[0]);
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the header and the link button. One more is added for the button
        // type header when the recreated device has a known button type, and one for the
        // replacement link when showFooter is false. Example: 3 device types and 2 button types
        // with the footer shown give 5 + 2 + 1 = 8 rows.
        int count = typeNames.length + 2;
        if (device.buttonType != com.sylemex.sentiolibrary.models.Device.ButtonType.UNKNOWN) {
            ++count;
        }
        if (!showFooter) ++count;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Codes: 0 header, 1 device type row, 2 link button, 3 button type header, 4 button type
        // row, 5 replacement link. The end rows are checked first, so they take precedence over
        // the button type ranges.
        if (position == 0) return 0;
        if (position == getItemCount() - 1) {
            if (showFooter) return 2;
            // Without the footer, the replacement link is last and the link button moves up one
            // row.
            return 5;
        }
        if (position == getItemCount() - 2 && !showFooter) return 2;
        if (allowedButtonTypes != null) {
            // With 3 device types at positions 1 to 3, position 4 is the button type header, and
            // positions 5 onward are button type rows until the end rows.
            if (position == allowedTypes.length + 1) {
                return 3;
            }
            if (position >= allowedTypes.length + 2) {
                return 4;
            }
        }
        return 1;
    }

    @Override @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Types 0, 5, 2 and 3 get their own views. Every other code, that is 1 and 4, falls
        // through to the inflated row layout at the end.
        if (viewType == 0) {
            View v = inflater.inflate(
                    R.layout.list_item_device_link_header,
                    parent,
                    false
            );
            return new DeviceTypeAdapter.DeviceHeaderViewHolder(v);
        }
        if (viewType == 5) {
            // ReplacementViewHolder reads the label with getChildAt(0), so the label must stay the
            // first child added to this layout.
            final LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(
                    new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );
            final TextView label = new TextView(context);
            final SpannableString content = new SpannableString(
                    context.getResources().getString(R.string.device_setting_replacement)
            );
            // The span runs from 0 to the string's length, so the whole label is underlined.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            label.setText(content);
            label.setTextColor(
                    context.getColor(R.color.blue_actionbar)
            );
            label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Left and right margins of 15 and top and bottom margins of 35 are passed through
            // dpToPx and truncated to int.
            params.setMargins(
                    (int) AppUtils.dpToPx(context, 15f),
                    (int) AppUtils.dpToPx(context, 35f),
                    (int) AppUtils.dpToPx(context, 15f),
                    (int) AppUtils.dpToPx(context, 35f)
            );

            label.setLayoutParams(params);
            layout.addView(label);
            return new DeviceTypeAdapter.ReplacementViewHolder(layout);
        }
        if (viewType == 2) {
            final LinearLayout layout_ = new LinearLayout(context);
            layout_.setLayoutParams(
                    new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );
            // LinkButtonViewHolder reads this button with getChildAt(0), so it must remain the
            // layout's first child.
            final Button button = new Button(context);
            button.setBackground(DeviceIcons.Loader.load(context, R.drawable.button_custom));
            button.setText(context.getResources().getString(R.string.link));
            button.setTextColor(context.getColor(R.color.white));

            LinearLayout.LayoutParams params_ = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            params_.setMargins(
                    (int) AppUtils.dpToPx(context, 15f),
                    (int) AppUtils.dpToPx(context, 35f),
                    (int) AppUtils.dpToPx(context, 15f),
                    (int) AppUtils.dpToPx(context, 35f)
            );

            button.setLayoutParams(params_);
            layout_.addView(button);
            return new DeviceTypeAdapter.LinkButtonViewHolder(layout_);
        }
        if (viewType == 3) {
            final LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );

            final TextView text = new TextView(context);
            text.setText(context.getString(R.string.select_button_type));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // There is no bottom margin, so the first button type row sits directly under this
            // text.
            params.setMargins(
                    (int) AppUtils.dpToPx(context, 15F),
                    (int) AppUtils.dpToPx(context, 40F),
                    (int) AppUtils.dpToPx(context, 15F),
                    0
            );
            text.setLayoutParams(params);
            layout.addView(text);
            return new DeviceTypeAdapter.ButtonTypeHeaderHolder(layout);
        }
        // Shared by device type rows (1) and button type rows (4); onBindViewHolder tells them
        // apart.
        View v_ = inflater.inflate(
                R.layout.list_item_location_create,
                parent,
                false
        );
        return new DeviceTypeAdapter.TypeViewHolder(v_);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {

        final int type = getItemViewType(position);
        if (type == 0) {
            final DeviceTypeAdapter.DeviceHeaderViewHolder holder_ = (
                    (DeviceTypeAdapter.DeviceHeaderViewHolder) vh
            );
            // The location name comes from the current location. The room shows its name, or a
            // select-room prompt when roomUid is null or empty.
            holder_.locationName.setText(Location.getCurrentLocationName(context));

            /* Room Name */
            if (device.roomUid != null && !device.roomUid.isEmpty()) {
                holder_.roomName.setText(Room.getNameByUid(context, device.roomUid));
            } else {
                holder_.roomName.setText(context.getString(R.string.select_room));
            }

            if (showArrow) {
                holder_.roomArrow.setVisibility(View.VISIBLE);
            } else {
                holder_.roomArrow.setVisibility(View.GONE);
            }

            final DialogClickListener listener = new DialogClickListener(7, this);
            // The whole rooms layout is clickable, not only the arrow, even when showArrow hides
            // the arrow.
            holder_.roomsLayout.setOnClickListener(listener);

            if (device.desc != null && !device.desc.isEmpty()) {
                holder_.descriptionField.setText(device.desc);
            } else {
                // An existing description is shown as text. Otherwise the default description is
                // only a hint, and device.desc stays unset until the user types.
                holder_.descriptionField.setHint(device.getDefaultDesc(context));
            }

            // Each edit writes the full field text into device.desc, so the model tracks the
            // current text, including an empty string after the field is cleared.
            holder_.descriptionField.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(
                                CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(
                                CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            device.desc = s.toString();
                        }
                    }
            );

            holder_.deviceIcon.setImageDrawable(
                    DeviceIcons.Loader.load(
                            context, device.getDeviceIcon()
                    )
            );
            holder_.typeName.setText(device.getDeviceName(context));
            holder_.bluetoothId.setText(device.getBluetoothId());

        } else if (type == 5) {
            /* Replacement link */
            final ReplacementViewHolder holder_ = (ReplacementViewHolder) vh;
            holder_.label.setOnClickListener(
                    new SemaphoreInsertTask(1, this)
            );

        } else if (type == 2) {
            /* Link Button */
            final LinkButtonViewHolder holder_ = (LinkButtonViewHolder) vh;
            holder_.button.setOnClickListener(
                    new ClickDispatcher(3, this)
            );

        } else if (type == 3) {
            /* Button Type Header - Nothing to do*/

        } else {

            final TypeViewHolder holder = (TypeViewHolder) vh;

            int currentType = getItemViewType(position);
            String description = "";
            Drawable icon = null;
            boolean selected = false;

            if (currentType == 1) {
                // Device type rows start after the header, so position 1 maps to index 0 of
                // typeNames, typeIcons and allowedTypes.
                position = position - 1;
                description = typeNames[position];
                icon = typeIcons[position];
                selected = device.type == allowedTypes[position];

            } else if (currentType == 4) {
                // Button type rows skip the header and the button type header. Example with 3
                // device types: position 5 gives name index 3, the first button type name, and
                // then index 3 - 3 = 0 into allowedButtonTypes.
                position = position - 2;
                description = typeNames[position];
                icon = typeIcons[position];
                position = position - allowedTypes.length;
                // After this, position holds an allowedButtonTypes index for type 4 rows and an
                // allowedTypes index for type 1 rows, and that value is what the click listener
                // receives.
                selected = device.buttonType == allowedButtonTypes[position];
            }

            // Background, colours, visibility and listener are reset on each bind because
            // RecyclerView reuses holders for different positions.
            holder.itemView.setBackground(new ColorDrawable(context.getColor(R.color.white)));
            holder.title.setText(description);

            /* Set the state of the row item based on whether it is selected */
            if (selected) {
                holder.title.setTextColor(context.getColor(R.color.blue_actionbar));
                holder.check.setImageDrawable(
                        DeviceIcons.Loader.load(
                                context, R.drawable.icon_checkmark
                        )
                );
                holder.check.setVisibility(View.VISIBLE);

                if (icon != null) {
                    holder.icon.setImageDrawable(icon);
                    // mutate() gives this drawable its own state, so the blue filter does not
                    // spread to other drawables loaded from the same resource.
                    holder.icon.getDrawable().mutate().setColorFilter(
                            context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP
                    );
                    holder.icon.setVisibility(View.VISIBLE);
                }
                else holder.icon.setVisibility(View.GONE);

                holder.check.setVisibility(View.VISIBLE);
                holder.check.getDrawable().mutate().setColorFilter(
                        context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP
                );
                holder.itemView.setOnClickListener(null);

            } else {
                holder.title.setTextColor(context.getColor(R.color.black));
                holder.check.setVisibility(View.GONE);

                if (icon != null) {
                    holder.icon.setImageDrawable(icon);
                    holder.icon.setVisibility(View.VISIBLE);
                }
                else holder.icon.setVisibility(View.GONE);

                // Black uses SRC_IN while the selected state uses SRC_ATOP. Either call replaces
                // any filter, such as the blue one, left on this drawable by an earlier bind.
                holder.icon.getDrawable().mutate().setColorFilter(
                        context.getColor(R.color.black), PorterDuff.Mode.SRC_IN
                );

                // Only unselected rows get a click listener. A selected row has any
                // listener from an earlier bind cleared.
                holder.itemView.setOnClickListener(
                        new ButtonTypeClickListener(this, currentType, position)
                );
            }
        }
    }

    /**
     * Holds the header views; descriptionField is the EditText that onBindViewHolder attaches its
     * TextWatcher to.
     */
    public static final class DeviceHeaderViewHolder
    extends RecyclerView.ViewHolder {
        public final ImageView deviceIcon;
        public final EditText descriptionField;
        public final TextView locationName;
        public final LinearLayout roomsLayout;
        public final TextView roomName;
        public final ImageView roomArrow;
        public final TextView typeName;
        public final TextView bluetoothId;

        public DeviceHeaderViewHolder(@NonNull View v) {
            super(v);
            this.deviceIcon = v.findViewById(R.id.ivDeviceIcon);
            this.descriptionField = v.findViewById(R.id.tvLeftTop);
            this.locationName = v.findViewById(R.id.tvLocationName);
            this.roomsLayout = v.findViewById(R.id.linlaRooms);
            this.roomName = v.findViewById(R.id.tvCategoryName);
            this.roomArrow = v.findViewById(R.id.ivRoomArrow);
            this.typeName = v.findViewById(R.id.tvType);
            this.bluetoothId = v.findViewById(R.id.tvBluetoothId);
        }
    }

    /**
     * Row holder for both device type rows and button type rows.
     */
    public static final class TypeViewHolder
    extends RecyclerView.ViewHolder {

        public final ImageView check;
        public final TextView title;
        public final ImageView icon;

        public TypeViewHolder(@NonNull View v) {
            super(v);
            this.check = v.findViewById(R.id.ivCheck);
            this.title = v.findViewById(R.id.tvLocationType);
            this.icon = v.findViewById(R.id.ivLocationType);
        }
    }

    public static final class LinkButtonViewHolder
    extends RecyclerView.ViewHolder {
        public final Button button;

        public LinkButtonViewHolder(@NonNull LinearLayout v) {
            super(v);
            this.button = (Button) v.getChildAt(0);
        }
    }

    public static final class ReplacementViewHolder
    extends RecyclerView.ViewHolder {
        public final TextView label;

        public ReplacementViewHolder(@NonNull LinearLayout v) {
            super(v);
            this.label = (TextView) v.getChildAt(0);
        }
    }

    /**
     * Keeps no view references because the header text is fixed when the view is created.
     */
    public static final class ButtonTypeHeaderHolder
    extends RecyclerView.ViewHolder {
        public ButtonTypeHeaderHolder(@NonNull LinearLayout v) {
            super(v);
        }
    }

}
