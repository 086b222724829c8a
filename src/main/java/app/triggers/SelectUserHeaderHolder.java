/*
 * Wraps the "select user" header row that UserSelectionAdapter builds in code for view type 2.
 */
package app.triggers;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class SelectUserHeaderHolder extends RecyclerView.ViewHolder
{
    public SelectUserHeaderHolder(LinearLayout container)
    {
        super(container);
    }
}
