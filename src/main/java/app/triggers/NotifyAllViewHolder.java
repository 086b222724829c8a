/*
 * Wraps the notify-all header row that UserSelectionAdapter builds in code for view type 0.
 */
package app.triggers;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class NotifyAllViewHolder extends RecyclerView.ViewHolder
{
    public NotifyAllViewHolder(LinearLayout container)
    {
        super(container);
    }
}
