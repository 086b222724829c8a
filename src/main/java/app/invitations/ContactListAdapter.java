package app.invitations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.DeviceClickListener;

/**
 * A list of contacts to invite: each row shows the contact's name and address (e-mail, phone or
 * account). Tapping a row opens the invitation editor prefilled for that contact.
 */
public final class ContactListAdapter extends BaseAdapter {

    /**
     * A contact: its type code (e-mail, phone or account), name and address.
     */
    public static final class Contact {
        public final int type;
        public final String name;
        public final String value;

        public Contact(int type, String name, String value) {
            this.type = type;
            this.name = name;
            this.value = value;
        }
    }

    public final Context context;
    public final ArrayList<Contact> contacts;

    public ContactListAdapter(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = new ArrayList<>();
        if (contacts != null) {
            this.contacts.addAll(contacts);
        }
    }

    @Override
    public int getCount() {
        return this.contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(this.context).inflate(android.R.layout.simple_list_item_2, parent, false);
        Contact contact = this.contacts.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(contact.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(contact.value);
        view.setOnClickListener(new DeviceClickListener(6, this, contact));
        return view;
    }
}
