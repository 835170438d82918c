/*
 * A searchable list of contact people, each row showing id, name, email, phone and role, for the
 * contact-made screen. A row tap passes the chosen ContactMadePersonChosen to the hosting
 * ContactMadeContactChoiceActivity. allContactsList keeps every contact from the constructor, and
 * visibleContactsList holds the current filter result. getCount, getItem, getView and itemSelected
 * all index the visible list. The context must be a ContactMadeContactChoiceActivity, or the cast
 * in itemSelected fails.
 */
package com.fensavik.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.models.ContactMadePersonChosen;
import com.fensavik.app.modules.property.ContactMadeContactChoiceActivity;

import java.util.ArrayList;
import java.util.Locale;

public class ChooseContactForContactMade extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    String sourceActivity;

    /**
     * Both lists are new ArrayLists filled from the constructor argument, so filtering never
     * alters the caller's list.
     */
    private  ArrayList<ContactMadePersonChosen> visibleContactsList = new ArrayList<ContactMadePersonChosen>();
    private  ArrayList<ContactMadePersonChosen> allContactsList  = new ArrayList<ContactMadePersonChosen>();

    public ChooseContactForContactMade(Context context, LayoutInflater inflater, ArrayList<ContactMadePersonChosen> contactsList, String sourceActivity) {

        this.context = context;
        this.inflater = inflater;
        this.visibleContactsList.addAll(contactsList);
        this.allContactsList.addAll(contactsList);
        this.sourceActivity = sourceActivity;
    }

    @Override
    public int getCount() {
        return visibleContactsList.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleContactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(
                    R.layout.list_item_contacts_for_contact_made, parent,false);

            holder.id = (TextView) convertView.findViewById(R.id.id);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.email = (TextView) convertView.findViewById(R.id.email);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            holder.role = (TextView) convertView.findViewById(R.id.role);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is replaced on each bind so a recycled row's click maps to its current
        // position in the filtered list.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelected(position);
            }
        });

        // All five fields come from the same visible-list entry, so a recycled row is fully
        // overwritten and shows no values from its previous contact.
        holder.id.setText(visibleContactsList.get(position).id);
        holder.name.setText(visibleContactsList.get(position).name);
        holder.email.setText(visibleContactsList.get(position).email);
        holder.phone.setText(visibleContactsList.get(position).phone);
        holder.role.setText(visibleContactsList.get(position).role);

        return convertView;
    }

    /**
     * The person is taken from the visible list, so after filtering, position 0 means the first
     * matching contact, not the first contact overall.
     */
    void itemSelected(int position) {
        ContactMadePersonChosen person = visibleContactsList.get(position);
        ((ContactMadeContactChoiceActivity)context).itemSelected(person);

    }

     /**
      * Caches the five TextViews found once when a row is inflated, so recycled rows skip
      * findViewById on later binds.
      */
     class ViewHolder {
        public TextView id;
        public TextView name;
        public TextView email;
        public TextView phone;
        public TextView role;
    }

    /**
     * Only name is searched; email, phone and role are shown but never matched, so typing part of
     * an email address hides every contact whose name lacks it.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        visibleContactsList.clear();
        if (charText.length() == 0) {
            this.visibleContactsList.addAll(allContactsList);
        } else {

            for (ContactMadePersonChosen person : allContactsList) {

                if (person.name.toLowerCase(Locale.getDefault()).contains(charText))
                    visibleContactsList.add(person);
            }
        }

        notifyDataSetChanged();
    }
}
