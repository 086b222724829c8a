/*
 * Shows a location's triggers in a RecyclerView, grouped by kind with a header at the start of
 * each group. Triggers are split into five lists, disabled, location, time, protect mode and
 * device, and adapter positions run through them in that order. getTriggerAt and indexOfTrigger
 * convert between a position and an entry in those lists. When every list is empty a single
 * placeholder row is shown, and an optional create button takes the last position. addTrigger
 * files a new trigger into its list and notifies the RecyclerView at the position it lands on.
 */
package app.triggers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.triggers.LocationTriggerListActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Trigger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.callbacks.ActionClickListener2;
import app.callbacks.ActionClickListener4;
import app.location.SortComparator;
import app.sorting.TriggerDeviceNameComparator;
import app.utilities.AppUtils;

public final class TriggerListAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * When true, one extra row holding the create button follows the triggers or the placeholder.
     */
    public final boolean showCreateButton;
    /**
     * Enabled triggers with a device event; this list is re-sorted by a comparator after each load
     * or add.
     */
    public final ArrayList<Trigger> deviceTriggers;
    public final ArrayList<Trigger> locationTriggers;
    public final ArrayList<Trigger> protectModeTriggers;
    public final ArrayList<Trigger> timeTriggers;
    /**
     * Every trigger whose enabled flag is false goes here whatever its event type, and this group
     * comes first in position order.
     */
    public final ArrayList<Trigger> disabledTriggers;

    public TriggerListAdapter(LocationTriggerListActivity context, List<Trigger> triggerList, boolean showCreateButton) {
        this.context = context;
        this.disabledTriggers = new ArrayList<>();
        this.deviceTriggers = new ArrayList<>();
        this.locationTriggers = new ArrayList<>();
        this.protectModeTriggers = new ArrayList<>();
        this.timeTriggers = new ArrayList<>();

        this.showCreateButton = showCreateButton;
        // The lists start empty, so this load fills them before the RecyclerView first asks for a
        // count.
        this.loadTriggers(triggerList);
    }

    /**
     * The loop only appends, so a second call adds to the existing lists instead of replacing
     * them. Enabled triggers are filed by their first non-null event in the order device,
     * localization, protect, time. An enabled trigger with none of these events lands in no list
     * and is never shown.
     */
    public void loadTriggers(List<Trigger> triggerList) {
        for (final Trigger trigger : triggerList) {
            if (!trigger.enabled) {
                this.disabledTriggers.add(trigger);
            } else {
                if (trigger.deviceEvent != null) {
                    this.deviceTriggers.add(trigger);
                } else if (trigger.localizationEvent != null) {
                    this.locationTriggers.add(trigger);
                } else if (trigger.protectEvent != null) {
                    this.protectModeTriggers.add(trigger);
                } else if (trigger.timeEvent != null) {
                    this.timeTriggers.add(trigger);
                }
            }
        }

        // Only the device list is sorted here; the other lists keep the input order.
        Collections.sort(deviceTriggers, new TriggerDeviceNameComparator(2));
    }

    /**
     * Enabled triggers are filed by their first non-null event in the order localization, protect,
     * time, device, and the trigger's position is then looked up to notify the view.
     */
    public void addTrigger(final Trigger trigger) {
        if (!trigger.enabled) {
            this.disabledTriggers.add(trigger);
        } else {
            if (trigger.localizationEvent != null) {
                this.locationTriggers.add(trigger);
            } else if (trigger.protectEvent != null) {
                this.protectModeTriggers.add(trigger);
            } else if (trigger.timeEvent != null) {
                this.timeTriggers.add(trigger);
            } else if (trigger.deviceEvent != null) {
                this.deviceTriggers.add(trigger);
                // Re-sorting right after the add means the position computed below reflects where
                // the trigger ends up after the sort.
                Collections.sort(deviceTriggers, new SortComparator(1));
            }
        }

        // indexOfTrigger returns -1 for an enabled trigger with no event, and then no notification
        // is sent.
        final int index = this.indexOfTrigger(trigger);

        if (index != -1) {
            // With only one trigger row (plus the create button, if shown), the adapter was showing
            // the empty placeholder at row 0. That row is rebound instead of inserting a new one.
            if (this.getItemCount() > (this.showCreateButton ? 2 : 1)) {
                this.notifyItemInserted(index);
            } else {
                this.notifyItemChanged(0);
            }
        }
    }

    /**
     * Walks the lists in the order disabled, location, time, protect, device, subtracting each
     * list's size until the position falls inside one. Example: with 2 disabled and 3 location
     * triggers, position 4 becomes 2 after the disabled list and returns locationTriggers.get(2).
     * Whatever is left after the protect list indexes the device list, so placeholder and
     * create-button positions must not be passed here, since ArrayList.get throws for an index out
     * of range.
     */
    public Trigger getTriggerAt(int index) {
        int sizeOfDisabledList = this.disabledTriggers.size();
        int sizeOfLocationList = locationTriggers.size();
        int sizeOfTimeList = timeTriggers.size();
        int sizeOfProtectModeList = protectModeTriggers.size();

        if (sizeOfDisabledList > 0 && index < sizeOfDisabledList)
            return this.disabledTriggers.get(index);
        index -= sizeOfDisabledList;
        if (sizeOfLocationList > 0 && index < sizeOfLocationList)
            return this.locationTriggers.get(index);
        index -= sizeOfLocationList;
        if (sizeOfTimeList > 0 && index < sizeOfTimeList)
            return this.timeTriggers.get(index);
        index -= sizeOfTimeList;
        if (sizeOfProtectModeList > 0 && index < sizeOfProtectModeList)
            return this.protectModeTriggers.get(index);
        index -= sizeOfProtectModeList;

        return this.deviceTriggers.get(index);
    }

    /**
     * The reverse of getTriggerAt: it adds the sizes of the groups before the trigger's own list
     * to its index within that list. Example: with 2 disabled, 3 location and 1 time trigger, the
     * first protect trigger gets 0 + 6 = 6. An enabled trigger is placed by its first non-null
     * event in the order localization, time, protect, device, matching the walk in getTriggerAt,
     * and one with none of these gets -1.
     */
    public int indexOfTrigger(final Trigger trigger) {
        int index = 0;
        if (!trigger.enabled) {
            return this.disabledTriggers.indexOf(trigger);
        }
        index += this.disabledTriggers.size();
        if (trigger.localizationEvent != null) {
            return this.locationTriggers.indexOf(trigger) + index;
        }
        index += this.locationTriggers.size();
        if (trigger.timeEvent != null) {
            return this.timeTriggers.indexOf(trigger) + index;
        }
        index += this.timeTriggers.size();
        if (trigger.protectEvent != null) {
            return this.protectModeTriggers.indexOf(trigger) + index;
        }
        index += this.protectModeTriggers.size();
        if (trigger.deviceEvent != null) {
            return this.deviceTriggers.indexOf(trigger) + index;
        }
        return -1;
    }

    /**
     * With no triggers the count is still 1 for the placeholder, and the create button adds one in
     * either case. Example: 3 triggers with the button give 4, and no triggers with the button
     * give 2.
     */
    @Override
    public int getItemCount() {
        int extraItemCount = this.showCreateButton ? 1 : 0;
        final int numberOfTriggers = this.deviceTriggers.size()
                + this.locationTriggers.size()
                + this.protectModeTriggers.size()
                + this.timeTriggers.size()
                + this.disabledTriggers.size();
        return numberOfTriggers == 0 ? 1 + extraItemCount : numberOfTriggers + extraItemCount;
    }

    /**
     * Type 0 is the create button, 2 the empty placeholder and 1 a trigger row; onCreateViewHolder
     * builds the matching holder for each.
     */
    @Override
    public int getItemViewType(int position) {
        // The button test comes first, so with no triggers and the button shown, position 1 is the
        // button and position 0 the placeholder.
        if (position == this.getItemCount() - 1 && this.showCreateButton) {
            return 0;
        }
        if (disabledTriggers.isEmpty()
                && deviceTriggers.isEmpty()
                && locationTriggers.isEmpty()
                && protectModeTriggers.isEmpty()
                && timeTriggers.isEmpty()) {
            return 2;
        }
        return 1;
    }

    /**
     * The create button row needs no binding because its view and click listener are fully set up
     * in onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int position) {
        int viewType = this.getItemViewType(position);

        if (viewType == 0) {
            return;
        }

        if (vHolder instanceof EmptyViewHolder) {
            final EmptyViewHolder emptyViewHolder = (EmptyViewHolder) vHolder;

            // mutate gives this drawable its own state, so tinting it grey does not change other
            // uses of the same icon resource.
            final Drawable icon = context.getDrawable(R.drawable.icon_triggers);
            icon.mutate().setColorFilter(context.getColor(R.color.grey_text), PorterDuff.Mode.SRC_ATOP);
            emptyViewHolder.icon.setImageDrawable(icon);

            emptyViewHolder.title.setText("");
            emptyViewHolder.description.setText(context.getString(R.string.there_are_no_automated_actions));

            return;
        }

        final int accentColor = ((ZalnovelActivity) context).getAccentColor();
        final TriggerViewHolder triggerViewHolder = (TriggerViewHolder) vHolder;
        // Trigger rows only occur at positions inside the lists, so getTriggerAt stays in range
        // here.
        final Trigger trigger = this.getTriggerAt(position);

        // A header is shown at position 0 and whenever a trigger starts a new group compared with
        // the row above. Example: a location trigger right after a disabled one keeps the location
        // header, and a second location trigger after it hides its header.
        boolean showHeader = true;
        if (position > 0) {
            Trigger previousTrigger = this.getTriggerAt(position - 1);
            // Consecutive device triggers share a header only when both have a non-null device
            // type and the two types are equal. If either type is null, or the event kinds differ,
            // the header stays shown.
            if (!trigger.enabled && !previousTrigger.enabled) {
                // both disabled, they share the disabled header
                showHeader = false;
            } else if (trigger.enabled && !previousTrigger.enabled) {
                // first enabled trigger after the disabled ones keeps its header
            } else if ((trigger.protectEvent != null && previousTrigger.protectEvent != null)
                    || (trigger.localizationEvent != null && previousTrigger.localizationEvent != null)
                    || (trigger.timeEvent != null && previousTrigger.timeEvent != null)) {
                // same event type, don't display header
                showHeader = false;
            } else if (trigger.deviceEvent != null && previousTrigger.deviceEvent != null
                    && trigger.deviceEvent.deviceType != null && previousTrigger.deviceEvent.deviceType != null) {
                // same device event type, don't display header
                showHeader = !trigger.deviceEvent.deviceType.equals(previousTrigger.deviceEvent.deviceType);
            }
        }

        if (showHeader) {
            triggerViewHolder.header.setVisibility(View.VISIBLE);
            // Disabled triggers get a grey header with a white disabled icon; every other group
            // uses the activity's accent color with the header icon hidden.
            if (!trigger.enabled) {
                triggerViewHolder.headerText.setText(context.getResources().getString(R.string.trigger_disabled));
                triggerViewHolder.headerIcon.setImageDrawable(context.getDrawable(R.drawable.icon_disabled));
                triggerViewHolder.headerIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                triggerViewHolder.header.setBackgroundColor(context.getColor(R.color.grey_button));
            } else if (trigger.localizationEvent != null) {
                triggerViewHolder.headerText.setText(context.getResources().getString(R.string.location).toUpperCase());
                triggerViewHolder.headerIcon.setImageDrawable(context.getDrawable(R.drawable.icon_user));
                triggerViewHolder.headerIcon.setVisibility(View.GONE);
                triggerViewHolder.header.setBackgroundColor(accentColor);
            } else if (trigger.timeEvent != null) {
                triggerViewHolder.headerText.setText(context.getResources().getString(R.string.time).toUpperCase());
                triggerViewHolder.headerIcon.setImageDrawable(context.getDrawable(R.drawable.icon_schedule));
                triggerViewHolder.headerIcon.setVisibility(View.GONE);
                triggerViewHolder.header.setBackgroundColor(accentColor);
            } else if (trigger.protectEvent != null) {
                triggerViewHolder.headerText.setText(context.getResources().getString(R.string.protect_mode).toUpperCase());
                triggerViewHolder.headerIcon.setImageDrawable(context.getDrawable(R.drawable.icon_protect));
                triggerViewHolder.headerIcon.setVisibility(View.GONE);
                triggerViewHolder.header.setBackgroundColor(accentColor);
            } else {
                // Reached for an enabled trigger whose only event is a device event, so the header
                // names its device type.
                triggerViewHolder.headerText.setText(Device.getDeviceType(context, trigger.deviceEvent.deviceType).toUpperCase());
                triggerViewHolder.headerIcon.setVisibility(View.GONE);
                triggerViewHolder.header.setBackgroundColor(accentColor);
            }
        } else {
            triggerViewHolder.header.setVisibility(View.GONE);
        }

        // Visibility is set in both branches, so a recycled row never keeps a name from the
        // trigger it showed before.
        if (trigger.name == null || trigger.name.isEmpty()) {
            triggerViewHolder.nameText.setVisibility(View.GONE);
        } else {
            triggerViewHolder.nameText.setText(trigger.name);
            triggerViewHolder.nameText.setVisibility(View.VISIBLE);
        }
        triggerViewHolder.fromIcon.setImageDrawable(context.getDrawable(trigger.getIconResId()));
        triggerViewHolder.fromIcon.getDrawable().setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);

        // A device action with no loaded device is filled from its deviceUid here, and the result
        // stays on the trigger for later binds.
        if (trigger.action.type == Trigger.Action.ActionType.DEVICE && trigger.action.device == null) {
            trigger.action.device = Device.getDevice(context, trigger.action.deviceUid);
        }
        triggerViewHolder.toIcon.setImageDrawable(context.getDrawable(trigger.action.getIconResId()));
        triggerViewHolder.toIcon.getDrawable().setColorFilter(context.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        triggerViewHolder.descriptionText.setText(trigger.getActionDescription(context));

        // Each bind attaches a new listener holding this row's trigger, so a recycled row never
        // acts on its previous trigger.
        ActionClickListener4 onClickListener = new ActionClickListener4(7, this, trigger);
        triggerViewHolder.container.setOnClickListener(onClickListener);

        // The brain warning appears only for enabled triggers whose location has no connected
        // brains; localization triggers that target a device never show it.
        if (trigger.enabled &&
                !(trigger.localizationEvent != null && trigger.localizationEvent.targetType == Trigger.LocalizationEvent.TargetType.DEVICE)) {
            if (!Location.hasConnectedBrains(context, trigger.locUid)) {
                triggerViewHolder.brainWarningText.setVisibility(View.VISIBLE);
            } else {
                triggerViewHolder.brainWarningText.setVisibility(View.GONE);
            }
        } else {
            triggerViewHolder.brainWarningText.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolderObj = null;

        switch (viewType) {
            default:
                // Any view type other than 0 and 2 falls to this default and inflates the trigger
                // row layout.
                view = LayoutInflater.from(this.context).inflate(R.layout.list_item_trigger, null);
                viewHolderObj = new TriggerViewHolder(view);
                break;
            case 0:
                // The create button is built in code as a full-width, accent-colored button with
                // 15dp side margins and 30dp top and bottom margins, wrapped in a LinearLayout.
                LinearLayout layout = new LinearLayout(this.context);
                layout.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                Button btnCreate = new Button(this.context);
                // Cast assumes the context is a ZalnovelActivity.
                btnCreate.setBackgroundColor(((ZalnovelActivity) context).getAccentColor());
                btnCreate.setText(this.context.getString(R.string.create));
                btnCreate.setTextColor(this.context.getColor(R.color.white));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(
                        (int) AppUtils.dpToPx(this.context, 15),
                        (int) AppUtils.dpToPx(this.context, 30),
                        (int) AppUtils.dpToPx(this.context, 15),
                        (int) AppUtils.dpToPx(this.context, 30));
                btnCreate.setLayoutParams(params);
                // The click listener is attached once here, which is why onBindViewHolder skips
                // type 0 rows.
                btnCreate.setOnClickListener(new ActionClickListener2(7, this));

                layout.addView(btnCreate);
                viewHolderObj = new CreateButtonViewHolder(layout);
                break;
            case 2:
                view = LayoutInflater.from(this.context).inflate(R.layout.list_item_empty_description, null);
                viewHolderObj = new EmptyViewHolder(view);
                break;
        }
        return viewHolderObj;
    }

    /**
     * Looks up the trigger row's child views once, so each bind reuses them instead of searching
     * the layout again.
     */
    public static final class TriggerViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final ImageView fromIcon;
        public final ImageView toIcon;
        public final TextView descriptionText;
        public final LinearLayout header;
        public final TextView headerText;
        public final ImageView headerIcon;
        public final RelativeLayout container;
        public final TextView brainWarningText;

        public TriggerViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.tvTriggerName);
            fromIcon = v.findViewById(R.id.ivIconTriggerFrom);
            toIcon = v.findViewById(R.id.ivIconTriggerTo);
            descriptionText = v.findViewById(R.id.tvTriggerDescription);
            header = v.findViewById(R.id.linlaHeader);
            headerText = v.findViewById(R.id.tvHeader);
            headerIcon = v.findViewById(R.id.ivHeader);
            container = v.findViewById(R.id.rlTrigger);
            brainWarningText = v.findViewById(R.id.tvTriggerBrainWarning);

        }
    }

    public static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final TextView description;

        public EmptyViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.ivIconEmptyList);
            title = v.findViewById(R.id.tvTitleEmptyList);
            description = v.findViewById(R.id.tvDescriptionEmptyList);
        }
    }

    public static final class CreateButtonViewHolder extends RecyclerView.ViewHolder {
        public CreateButtonViewHolder(LinearLayout v) {
            super(v);
            Button btnCreate = (Button) v.getChildAt(0);
        }
    }
}
