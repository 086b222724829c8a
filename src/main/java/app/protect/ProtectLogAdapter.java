/*
 * Shows log entries in a RecyclerView, one padded full-width TextView per row built in code; the
 * adapter keeps the caller's list object itself, so entries added there appear once the owner
 * notifies the adapter.
 */
package app.protect;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.sentiolibrary.models.LogEntry;

import java.util.ArrayList;

/**
 * The protect log: one row a log entry (its status text), newest appended by pushes.
 */
public final class ProtectLogAdapter extends RecyclerView.Adapter<ProtectLogAdapter.EntryHolder> {

    public static final class EntryHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        EntryHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    public final ArrayList<LogEntry> entries;

    public ProtectLogAdapter(ArrayList<LogEntry> entries) {
        this.entries = entries;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // 12dp converted to pixels for the screen density; at density 2.0 that is 24px on every
        // side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        TextView text = new TextView(context);
        text.setPadding(padding, padding, padding, padding);
        // Full width, with the height wrapped to the text, so a long status text makes the row
        // taller.
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new EntryHolder(text);
    }

    @Override
    public void onBindViewHolder(EntryHolder holder, int position) {
        LogEntry entry = entries.get(position);
        String text;
        // When getStatusText throws, the row falls back to the entry's raw datetime instead of
        // failing the bind.
        try {
            text = entry.getStatusText(holder.text.getContext());
        } catch (Exception e) {
            e.printStackTrace();
            text = entry.datetime;
        }
        holder.text.setText(text);
    }
}
