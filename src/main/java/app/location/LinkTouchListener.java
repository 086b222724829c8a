/*
 * Gives touch feedback on an adapter row that holds a link, and opens the link's URL in an
 * external viewer when the finger lifts.
 */
package app.location;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.data.Article;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

public final class LinkTouchListener implements View.OnTouchListener {

    public final RoomButtonAdapter adapter;
    public final RoomButtonAdapter.ViewHolder holder;
    public final int color;
    public final Article link;

    public LinkTouchListener(RoomButtonAdapter adapter, RoomButtonAdapter.ViewHolder holder, int color, Article article) {
        this.adapter = adapter;
        this.holder = holder;
        this.color = color;
        this.link = article;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        this.adapter.getClass();
        int action = event.getAction();
        RoomButtonAdapter.ViewHolder holder = this.holder;
        // Action 0 (ACTION_DOWN) tints the text; any later action resets it to white, whatever the
        // row's count.
        if (action != 0) {
            Context context = this.adapter.context;
            if (action == 1) {
                holder.nameView.setTextColor(context.getColor(R.color.white));
                holder.countView.setTextColor(context.getColor(R.color.white));
                Intent intent = new Intent("android.intent.action.VIEW");
                // The URL is parsed as stored. The request code 92 and the cast on the next line
                // require the adapter's context to be a ZalnovelActivity, or a ClassCastException
                // is thrown.
                intent.setData(Uri.parse(this.link.url));
                ((ZalnovelActivity) context).startActivityForResult(intent, 92);
            } else {
                // Moves and cancels only restore the white text, so dragging away does not open
                // the link.
                holder.nameView.setTextColor(context.getColor(R.color.white));
                holder.countView.setTextColor(context.getColor(R.color.white));
            }
        } else {
            holder.nameView.setTextColor(this.color);
            holder.countView.setTextColor(this.color);
        }
        // The event is not consumed, so the view's other listeners still receive it.
        return false;
    }
}
