/*
 * The Builder gathers an optional paint and a SpacingProvider, which the constructor reads once.
 * getItemOffsets reserves the gap below each item and onDraw paints into that same gap, so both
 * share the one spacing value.
 */
package app.decorations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView decoration that leaves the builder's spacing below each item and, when the builder
 * has a paint, draws a divider line with it in the middle of that space (none after the last item).
 */
public final class ListItemDecoration extends RecyclerView.ItemDecoration {
    public final Paint paint;
    public final int spacing;

    public ListItemDecoration(Builder builder) {
        this.paint = builder.paint;
        // With no SpacingProvider the spacing is 0, so there is no gap.
        this.spacing = builder.spacing != null ? builder.spacing.px : 0;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // A null adapter counts as not last, so the item keeps its gap.
        boolean last = adapter != null && position == adapter.getItemCount() - 1;
        outRect.set(0, 0, 0, last ? 0 : this.spacing);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (this.paint == null)
            return;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        // Stops before the last attached child, which gets no line whether or not it is the
        // adapter's last item.
        for (int i = 0; i < count - 1; i++) {
            View child = parent.getChildAt(i);
            // Centres the line in the gap: with spacing 16 and a child bottom of 200, y is 208.
            float y = child.getBottom() + this.spacing / 2.0F;
            canvas.drawLine(left, y, right, y, this.paint);
        }
    }

    /** Settings of a ListItemDecoration. */
    public static final class Builder {
        public final Context context;
        public Paint paint;
        public SpacingProvider spacing;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPaint(Paint paint) {
            this.paint = paint;
            return this;
        }
    }
}
