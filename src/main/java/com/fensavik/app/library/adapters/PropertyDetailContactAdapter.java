/*
 * Shows a fixed list of contact items as rows of four text views: name, role, email and phone. The
 * list is copied once in the constructor and never changed, so the row count stays the same for
 * the adapter's life. Rows are inflated from list_item_contact_detail on first use and recycled
 * afterwards through a holder kept in the view's tag.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.models.ContactDetailItem;

import java.util.ArrayList;

/**
 * Read-only rows of a property's contacts: name, role, email and phone.
 */
public class PropertyDetailContactAdapter extends BaseAdapter {

    private final String LOG_TAG = "PropertyDetailContactAdapter";

    Context context;
    LayoutInflater inflater;
    String sourceActivity;

    private ArrayList<ContactDetailItem> contactList = new ArrayList<ContactDetailItem>();

    public PropertyDetailContactAdapter(Context context, LayoutInflater inflater, ArrayList<ContactDetailItem> contactList, String sourceActivity) {
        this.context = context;
        this.inflater = inflater;
        // The adapter fills its own list, so later changes to the caller's list do not show up in
        // the rows.
        this.contactList.addAll(contactList);
        this.sourceActivity = sourceActivity;
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The four text views are looked up only for a newly inflated row. A recycled row brings
        // its holder back through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_contact_detail, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.role = (TextView) convertView.findViewById(R.id.role);
            holder.email = (TextView) convertView.findViewById(R.id.email);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All four fields are set on every bind, so a recycled row never keeps text from the
        // contact it showed before.
        ContactDetailItem contact = contactList.get(position);
        holder.name.setText(contact.name);
        holder.role.setText(contact.role);
        holder.email.setText(contact.email);
        holder.phone.setText(contact.phone);

        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView role;
        TextView email;
        TextView phone;
    }
}
