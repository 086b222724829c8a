/*
 * Backs a single-choice list. getView fills one CheckedTextView per option, reusing recycled rows,
 * and marks and bolds the row at selected. Each row gets an OptionClick, which returns the whole
 * options list plus the tapped index as the activity result, then finishes the activity.
 */
package options;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * List of text options of ZalnovelOptionsSelectionActivity. The row at index selected is shown
 * checked; a tap on a row returns the options and the tapped index ("options", "selected") to the
 * caller as RESULT_OK and closes the screen.
 */
public final class OptionsAdapter extends BaseAdapter {
    /**
     * The hosting activity; a tap sets its result and closes it.
     */
    public final Activity activity;
    public final ArrayList<String> options;
    /**
     * selected may lie outside 0..size-1, for example -1; then no row is checked or bold.
     */
    public final int selected;

    public OptionsAdapter(Activity activity, ArrayList<String> options, int selected) {
        this.activity = activity;
        // A null options list becomes an empty one, so getCount is 0 and the list shows nothing
        // instead of throwing.
        this.options = options != null ? options : new ArrayList<>();
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return this.options.size();
    }

    @Override
    public Object getItem(int position) {
        return this.options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so they stay stable only while the list itself is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row may have shown another option; the text, check, typeface and listener are
        // all set again below, so it keeps none of its old state or index.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : android.view.LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        row.setText(this.options.get(position));
        row.setChecked(position == this.selected);
        row.setTypeface(null, position == this.selected ? Typeface.BOLD : Typeface.NORMAL);
        row.setOnClickListener(new OptionClick(this, position));
        return row;
    }

    /** Returns the tapped option's index to the calling screen. */
    public static final class OptionClick implements View.OnClickListener {
        public final OptionsAdapter adapter;
        public final int position;

        public OptionClick(OptionsAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent data = new Intent();
            // The same list goes back as it was given, so the caller reads the chosen text as
            // options.get(selected); for example, tapping row 2 of [A, B, C] returns C.
            data.putStringArrayListExtra("options", this.adapter.options);
            data.putExtra("selected", this.position);
            this.adapter.activity.setResult(Activity.RESULT_OK, data);
            this.adapter.activity.finish();
        }
    }
}
