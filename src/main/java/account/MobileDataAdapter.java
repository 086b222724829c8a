/*
 * List adapter for a device-information screen whose rows are fixed once in the constructor. They
 * cover app version, Android release with API level, manufacturer and model, and display language,
 * then one row per initial check that reports it should be checked. Each row is a MobileDataItem
 * with a type code, a title and a value; getView shows title and value, and getItemViewType
 * exposes the type code.
 */
package account;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.user.checks.ZalnovelCheck;
import com.sylemex.zalnovel.user.checks.ZalnovelCheckManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class MobileDataAdapter extends BaseAdapter {

    public final Activity activity;
    public final ArrayList<MobileDataItem> items;

    public MobileDataAdapter(Activity activity) {

        this.activity = activity;
        this.items = new ArrayList();
        // The format leaves a trailing space, giving 5.2.2 (52201) with a space after the closing
        // bracket.
        this.items.add(new MobileDataItem(0, activity.getString(R.string.mobile_data_app_version), String.format("%s (%d) ","5.2.2",52201)));
        // On Android 13 this reads 13 (API 33) with a trailing space.
        this.items.add(new MobileDataItem(1, activity.getString(R.string.mobile_data_os_version), String.format("%s (API %d) ", Build.VERSION.RELEASE, Build.VERSION.SDK_INT)));
        this.items.add(new MobileDataItem(6, activity.getString(R.string.mobile_data_model), Build.MANUFACTURER + " " + Build.MODEL));
        // For an English default locale this shows ENGLISH.
        this.items.add(new MobileDataItem(8, activity.getString(R.string.mobile_data_language), Locale.getDefault().getDisplayLanguage().toUpperCase()));
        Iterator<ZalnovelCheck> iterator = ZalnovelCheckManager.getInitialChecks(activity).iterator();
        // continue in a do-while jumps to the always-true condition, so a skipped check just moves
        // on to the next one; the loop ends only through return once the iterator is exhausted.
        do {
            ZalnovelCheck check;
            if (iterator.hasNext()) {
                check = iterator.next();
                if (!check.shouldBeChecked())
                    continue;

                // Check rows all use type 7, with the check's name as title and its mobile-data
                // string resource as value.
                items.add(new MobileDataItem(7, check.getName(), activity.getString(check.getMobileDataText())));
                continue;
            }
            return;
        }while(true);
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int i) {
        return this.items.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    /**
     * An index outside the list throws inside the try; the exception is printed and -1 is
     * returned.
     */
    public int getItemViewType(int i) {
        try {

            MobileDataAdapter mobileDataAdapter = this;
            return mobileDataAdapter.items.get(i).type;
        } catch (Exception exception) {
            Exception e = exception;

            Exception error = e;
            error.printStackTrace();
            return -1;
        }
    }

    public View getView(int i, View view, ViewGroup viewGroup) {

        // Inflates a new row with a null parent on each call, then fills its two TextViews from
        // item i.
        View view2 = LayoutInflater.from(this.activity).inflate(R.layout.list_item_mobile_device_data, null, true);
        MobileDataItem item = (MobileDataItem) getItem(i);
        TextView title = (TextView) view2.findViewById(R.id.tvTitle);
        TextView value = (TextView) view2.findViewById(R.id.tvValue);
        title.setText(item.title);
        value.setText(item.value);
        return view2;
    }

    public final class MobileDataItem {

        public final String title, value;
        public final int type;

        public MobileDataItem(int type, String title, String value) {
            this.type = type;
            this.title = title;
            this.value = value;
        }

    }
}
