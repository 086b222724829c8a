/*
 * Adapter for a video panel list. getItemViewType decides the row type from position alone, and
 * onCreateViewHolder inflates list_item_video for type 3. For that row, onBindViewHolder wires the
 * play, switcher, lock, door, mic, pause, record, full-screen and extend controls to click
 * listeners that receive this adapter. The row's holder is kept in currentHolder.
 */
package app.callbacks;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ui.CustomLinearLayoutManager;
import app.listeners.DialogClickListener;
import app.utilities.AppUtils;
import device.ui.DeviceViewHolder;

/**
 * Adapter whose item type 3 binds a DeviceViewHolder; the other paths are bodies the shrinker
 * emptied (throw null). Nothing in this tree installs it: the camera's device screen shows its
 * video panel through DeviceDetailAdapter (row type 1, VideoView2).
 */
public final class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced each time a type-3 row is bound; null until the first bind.
     */
    public DeviceViewHolder currentHolder;
    /**
     * Read only by refresh to choose its branch.
     */
    public boolean editable;
    /**
     * Picks between the two type-2 branches in onBindViewHolder.
     */
    public boolean showEmpty;

    public final void refresh() {
        try {
            if (this.editable) {
                throw null;
            }
            throw null;
        } catch (Exception ex) {
        }
    }

    @Override
    public final int getItemCount() {
        throw null;
    }

    @Override
    public final int getItemViewType(final int n) {
        // Position 0 gives type 3, and positions from 4 up give type 4.
        switch (n) {
            default: {
                return 4;
            }
            case 0: {
                return 3;
            }
            case 3: {
                throw null;
            }
            case 2: {
                throw null;
            }
            case 1: {
                throw null;
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The RecyclerView's layout manager must be a CustomLinearLayoutManager, or this cast
        // throws ClassCastException.
        final CustomLinearLayoutManager customLinearLayoutManager = (CustomLinearLayoutManager) recyclerView.getLayoutManager();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder e, final int n) {
        // The type is recomputed from the position, not read from the holder, so it must match the
        // type the holder was created for.
        final int itemViewType = this.getItemViewType(n);
        if (itemViewType != 2) {
            if (itemViewType != 3) {
                if (itemViewType == 4) {
                    ((HeaderViewHolder) e).getClass();
                    throw null;
                }
                if (itemViewType == 5) {
                    ((PlaceholderViewHolder) e).getClass();
                    throw null;
                }
                if (itemViewType == 6) {
                    ((HeaderViewHolder) e).getClass();
                    throw null;
                }
            } else {
                try {
                    final DeviceViewHolder currentHolder = (DeviceViewHolder) e;
                    // Stored before any listener is attached, so currentHolder names this row even
                    // if binding stops partway.
                    this.currentHolder = currentHolder;
                    // Play and pause share PlaceholderClickListener and are told apart by 0 and 1.
                    currentHolder.playButton.setOnClickListener(new PlaceholderClickListener(this, 0));
                    currentHolder.switcherLayout.setOnClickListener(new ClickHandler(1, this));
                    currentHolder.lockLayout.setOnClickListener(new DialogClickListener(3, this));
                    currentHolder.accessDoorLayout.setOnClickListener(new ClickDispatcher(0, this));
                    currentHolder.micLayout.setOnClickListener(new SemaphoreInsertTask(0, this));
                    currentHolder.pauseLayout.setOnClickListener(new PlaceholderClickListener(this, 1));
                    currentHolder.recLayout.setOnClickListener(new PlaceholderClickListener2(this));
                    currentHolder.fullScreenLayout.setOnClickListener(new ToggleClickListener(this));
                    currentHolder.extendLayout.setOnClickListener(new ActionClickListener3(1, this));
                    throw null;
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        } else if (!this.showEmpty) {
            ((FooterViewHolder) e).getClass();
            throw null;
        } else {
            ((FooterViewHolder) e).getClass();
            throw null;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        if (n == 2) {
            new LinearLayout((Context) null).setOrientation(0);
            new LinearLayout.LayoutParams(-1, -2);
            AppUtils.dpToPx((Context) null, 15.0f);
            throw null;
        }
        if (n != 3) {
            if (n == 4 || n == 6) {
                new LinearLayout((Context) null).setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                throw null;
            }
            switch (n) {
                default: {
                    return null;
                }
                case 5: {
                    new LinearLayout((Context) null).setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                    throw null;
                }
            }
        } else {
            // Inflated against the parent with attachToRoot false, because RecyclerView attaches
            // item views itself while the layout's root parameters still apply.
            return new DeviceViewHolder(android.view.LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_video, viewGroup, false));
        }
    }

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        throw null;
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Acts only for the holder at position 0, the type-3 video row.
        if (holder.getAdapterPosition() == 0) {
            throw null;
        }
    }

    public static final class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder() {
            super(null);
            throw null;
        }
    }


    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder() {
            super(null);
            throw null;
        }
    }


    public static final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder() {
            super(null);
            throw null;
        }
    }
}
