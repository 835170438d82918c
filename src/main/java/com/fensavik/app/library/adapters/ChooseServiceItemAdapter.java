/*
 * Lists service items and, when one is tapped, records it against the current property and starts
 * drive time. startDriveTime loads the property record, fills in the service fields and looks up
 * schedule items for that property and service. If no schedule items are found, it saves the
 * property with a budget of "0" and tells the host ChooseServiceForOutOfRouteProperty to start
 * drive time. Otherwise it opens a dialog, backed by ScheduleItemAdapter, whose selection
 * overwrites the budget hours and service id before saving and starting drive time. The list of
 * services is fixed after construction.
 */
package com.fensavik.app.library.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavik.app.R;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.handlers.ScheduleItemCacheHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.database.models.ScheduleItem;
import com.fensavik.app.library.database.models.ServiceItem;
import com.fensavik.app.modules.routing.ChooseServiceForOutOfRouteProperty;

import java.util.ArrayList;

public class ChooseServiceItemAdapter extends BaseAdapter {


    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Filled once in the constructor and never filtered, so positions stay stable for the
     * adapter's lifetime.
     */
    private final ArrayList<ServiceItem> visibleServicesList = new ArrayList<>();

    public ChooseServiceItemAdapter(Context context, LayoutInflater inflater, ArrayList<ServiceItem> servicesList, String sourceActivity) {
        super();
        this.context = context;
        this.inflater = inflater;
        this.visibleServicesList.addAll(servicesList);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return visibleServicesList.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleServicesList.get(position);
    }

    static class ViewHolder {
        TextView serviceName;
        TextView serviceId;
        TextView serviceOrder;
        TextView serviceCat;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_service, parent, false);
            holder = new ViewHolder();
            holder.serviceName = convertView.findViewById(R.id.service_name);
            holder.serviceId = convertView.findViewById(R.id.service_id);
            holder.serviceOrder = convertView.findViewById(R.id.service_order);
            holder.serviceCat = convertView.findViewById(R.id.service_cat);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The lambda captures this bind's position and is reassigned on every bind, so recycled
        // rows act on the item they now show.
        convertView.setOnClickListener(view -> startDriveTime(position));
        holder.serviceId.setText(visibleServicesList.get(position).id);
        holder.serviceName.setText(visibleServicesList.get(position).name);
        // String.valueOf hands setText text; a raw int would select setText's string resource id
        // overload instead.
        holder.serviceOrder.setText(String.valueOf(visibleServicesList.get(position).orderof));
        holder.serviceCat.setText(String.valueOf(visibleServicesList.get(position).in_maint_category));

        return convertView;
    }

    /**
     * try-with-resources closes both handlers when this method returns, including on the dialog
     * path. That is why the dialog's click handler opens its own database handler later.
     */
    private void startDriveTime(int pos) {
        ServiceItem serviceItem = this.visibleServicesList.get(pos);
        try (PropertyInfoDatabaseHandler pidh = new PropertyInfoDatabaseHandler(context); ScheduleItemCacheHandler scih = new ScheduleItemCacheHandler(context)) {
            // The fields set below change this returned object, and addProperty later writes that
            // same object back.
            PropertyInRoute pir = pidh.getProperty();
            pir.serviceId = serviceItem.id;
            pir.serviceName = serviceItem.name;
            pir.serviceCat = serviceItem.in_maint_category;
            // Default budget for services without a schedule; the dialog path replaces it with the
            // chosen item's crew hours.
            pir.budgetHrs = "0";
            // Schedule items are looked up by the property's id together with the chosen service's
            // id.
            ArrayList<ScheduleItem> scheduleItems = scih.getScheduleItemsByCid(pir.propertyId, serviceItem.id);
            if (scheduleItems.isEmpty()) {
                // no choices, go to drive time
                pidh.addProperty(pir);
                ((ChooseServiceForOutOfRouteProperty) context).startDriveTime(serviceItem.in_maint_category);
            } else {
                // pir is passed on unsaved; it is written only when the user picks an item, so
                // closing the dialog saves nothing and does not start drive time.
                showScheduleItemPicker(scheduleItems, pir);
            }
        }
    }

    private void showScheduleItemPicker(ArrayList<ScheduleItem> scheduleItems, PropertyInRoute pir) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_schedule_item_picker);
        dialog.setTitle(R.string.select_schedule_item);

        ListView scheduleListView = dialog.findViewById(R.id.schedule_item_list_view);

        TextView closeScheduleDialog = dialog.findViewById(R.id.closeScheduleItemDialog);

        ListView listView = dialog.findViewById(R.id.schedule_item_list_view);
        TextView noItemsTextView = dialog.findViewById(R.id.no_items_text_view);

        // An empty list shows the no-items message in place of the list.
        if (scheduleItems.isEmpty()) {
            listView.setVisibility(View.GONE);
            noItemsTextView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noItemsTextView.setVisibility(View.GONE);
            // The nested adapter wraps this same list without copying, so a clicked position
            // indexes scheduleItems directly.
            ScheduleItemAdapter adapter = new ScheduleItemAdapter(context, scheduleItems);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener((parent, view, position, id) -> {
                ScheduleItem selectedScheduleItem = scheduleItems.get(position);

                // store the property with the chosen schedule item
                try (PropertyInfoDatabaseHandler pidh = new PropertyInfoDatabaseHandler(context)) {
                    // The crew hours from the chosen schedule item replace the "0" budget default.
                    pir.budgetHrs = selectedScheduleItem.crew_hrs;
                    // serviceId is overwritten with the schedule item's id. serviceCat keeps the
                    // service item's category, and that category is what drive time receives.
                    pir.serviceId = selectedScheduleItem.id;
                    pidh.addProperty(pir);
                    ((ChooseServiceForOutOfRouteProperty) context).startDriveTime(pir.serviceCat);
                }
                // The dialog is dismissed only after the property is saved and drive time has been
                // asked to start.
                dialog.dismiss();
            });
        }

        // The close link dismisses the dialog without saving the property or starting drive time.
        closeScheduleDialog.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }


    // Adapter for Schedule Items
    private static class ScheduleItemAdapter extends BaseAdapter {
        /**
         * Holds the caller's list by reference, so its positions match the click handler's
         * lookups.
         */
        private final ArrayList<ScheduleItem> scheduleItems;
        private final Context context;

        public ScheduleItemAdapter(Context context, ArrayList<ScheduleItem> scheduleItems) {
            this.context = context;
            this.scheduleItems = scheduleItems;
        }

        @Override
        public int getCount() {
            return scheduleItems.size();
        }

        @Override
        public Object getItem(int position) {
            return scheduleItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScheduleViewHolder holder;
            if (convertView == null) {
                // The inflater is taken from the context's system service because this static
                // class cannot reach the outer adapter's inflater.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_schedule, parent, false);
                holder = new ScheduleViewHolder();
                holder.shortName = convertView.findViewById(R.id.schedule_shortname);
                holder.crewHrs = convertView.findViewById(R.id.schedule_crew_hrs);
                holder.id = convertView.findViewById(R.id.schedule_id);
                convertView.setTag(holder);
            } else {
                holder = (ScheduleViewHolder) convertView.getTag();
            }
            ScheduleItem scheduleItem = scheduleItems.get(position);
            holder.shortName.setText(scheduleItem.shortname);
            // Crew hours go through a string resource format, and the id and cid are combined
            // through a second format.
            holder.crewHrs.setText(context.getString(R.string.schedule_hours, scheduleItem.crew_hrs));
            holder.id.setText(context.getString(R.string.schedule_id_cid, scheduleItem.id, scheduleItem.cid));
            return convertView;
        }

        static class ScheduleViewHolder {
            TextView shortName;
            TextView crewHrs;
            TextView id;
        }
    }

}
