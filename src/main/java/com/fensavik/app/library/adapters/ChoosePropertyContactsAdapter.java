/*
 * Shows a searchable list of contacts and reports the one tapped. The constructor copies the given
 * contacts into two adapter-owned lists: a full master list and a visible list. filter rebuilds
 * the visible list from the master list. getView binds rows from the visible list, and a tap on a
 * row calls itemSelected. itemSelected saves the contact's id and name in preferences and passes
 * the contact to the host WorkorderContactChoiceActivity, so the context must be that activity for
 * either recognised sourceActivity value.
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
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.workorder.WorkorderContactChoiceActivity;

import java.util.ArrayList;
import java.util.Locale;

public class ChoosePropertyContactsAdapter extends BaseAdapter {


    LayoutInflater inflater;
    Context context;
    /**
     * Rows currently shown; every position given to getCount, getItem, getView and itemSelected
     * indexes this list.
     */
    private ArrayList<ContactMadePersonChosen> visibleContactsList = new ArrayList<>();
    /**
     * Master copy that filter reads from, so widening a search again restores contacts that an
     * earlier search removed.
     */
    private ArrayList<ContactMadePersonChosen> allContactsList = new ArrayList<>();
    String sourceActivity;

    public ChoosePropertyContactsAdapter(Context context, LayoutInflater inflater, ArrayList<ContactMadePersonChosen> contactsList, String sourceActivity) {
        super();
        this.context = context;
        this.inflater = inflater;
        // addAll fills new adapter-owned lists, so clearing them in filter leaves the caller's
        // list unchanged.
        this.visibleContactsList.addAll(contactsList);
        this.allContactsList.addAll(contactsList);
        this.sourceActivity = sourceActivity;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever filter rebuilds the visible list.
        return position;
    }

    @Override
    public int getCount() {
        return visibleContactsList.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleContactsList.get(position);
    }

    class ViewHolder {
        TextView name;
        TextView email;
        TextView phone;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows are inflated and their views looked up once, then cached in the tag; recycled
        // rows read the cache back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_contact, parent, false);
            holder = new ViewHolder();
            holder.name  = (TextView) convertView.findViewById(R.id.name);
            holder.email = (TextView) convertView.findViewById(R.id.email);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is set on every bind because a recycled row may have last shown another
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelected(position);
            }
        });
        holder.name.setText(visibleContactsList.get(position).name);
        holder.email.setText(visibleContactsList.get(position).email);
        holder.phone.setText(visibleContactsList.get(position).phone);
        holder.phone.setText(visibleContactsList.get(position).phone);

        return convertView;
    }

    /**
     * pos is an index into the visible list. The id and name are saved before the activity is
     * called, and the detail text is phone, three spaces, then email: phone "555" and email "a@b"
     * give "555   a@b". Any other sourceActivity value does nothing.
     */
    void itemSelected(int pos) {
        ContactMadePersonChosen cpc = visibleContactsList.get(pos);
        if ( sourceActivity.equals("WorkorderWizard")) {
            WorkorderContactChoiceActivity activity = (WorkorderContactChoiceActivity) context;
            PreferenceHelper.SetString(activity, "contactId", cpc.id);
            PreferenceHelper.SetString(activity, "contactName", cpc.name);
            activity.itemSelected(cpc.id, cpc.name, cpc.phone + "   " +cpc.email);
        }
        if ( sourceActivity.equals("WorkorderContactChoiceActivity")) {
            WorkorderContactChoiceActivity activity = (WorkorderContactChoiceActivity) context;
            PreferenceHelper.SetString(activity, "contactId", cpc.id);
            PreferenceHelper.SetString(activity, "contactName", cpc.name);
            activity.itemSelected(cpc.id, cpc.name, cpc.phone + "   " +cpc.email);
        }
    }

    /**
     * Both sides are lowercased in the default locale for a case-insensitive substring match. For
     * example, "an" keeps "Anna" and "Dan" but drops "Bob", and empty text shows everyone.
     */
    public void filter( String searchText) {
        searchText = searchText.toLowerCase(Locale.getDefault());
        // The visible list is rebuilt from the master list on each call rather than narrowed from
        // the previous result.
        visibleContactsList.clear();
        if (searchText.length() == 0) {
            visibleContactsList.addAll(allContactsList);
        } else {
            for (ContactMadePersonChosen cpc : allContactsList) {
                if (cpc.name.toLowerCase(Locale.getDefault()).contains(searchText)) {
                    visibleContactsList.add(cpc);
                }
            }
        }
        // Tells the attached list to query getCount and getView again.
        notifyDataSetChanged();
    }
}
