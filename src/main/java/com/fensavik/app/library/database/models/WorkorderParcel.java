/*
 * Carries a work order of twenty-six string fields between Android components as a Parcelable.
 * writeToParcel writes each field with writeString, and CREATOR hands the Parcel to the Parcel
 * constructor, which reads the fields back with readString in exactly the same order. A Parcel
 * keeps no field names, only a sequence of values, so the two lists must stay in step. Adding,
 * removing or moving a field in one list without the other shifts every later value into the wrong
 * field.
 */
package com.fensavik.app.library.database.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkorderParcel implements Parcelable {
    public String id;
    public String company;
    public String created;
    public String created_by;
    public String property_id;
    public String name;
    public String file_path;
    public String file_type;
    public String status;
    public String comment;
    public String crewid;
    public String short_id;
    public String escomment;
    public String esname;
    public String assigned_to;
    public String uuid;
    public String due_date;
    public String date_approved;
    public String date_billed;
    public String date_completed;
    public String qb_invoice;
    public String billing_amount;
    public String billing_notes;
    public String bill_immediate;
    public String last_notification_sent;
    public String approval_email;

    /**
     * Leaves all fields null, for building an instance by assignment.
     */
    public WorkorderParcel() {
        super();
    }

    /**
     * Each readString consumes the next value in the Parcel, so the order of these reads is the
     * contract with writeToParcel.
     */
    public WorkorderParcel(Parcel in) {
        super();
        this.id = in.readString();
        this.company = in.readString();
        this.created = in.readString();
        this.created_by = in.readString();
        this.property_id = in.readString();
        this.name = in.readString();
        this.file_path = in.readString();
        this.file_type = in.readString();
        this.status = in.readString();
        this.comment = in.readString();
        this.crewid = in.readString();
        this.short_id = in.readString();
        this.escomment = in.readString();
        this.esname = in.readString();
        this.assigned_to = in.readString();
        this.uuid = in.readString();
        this.due_date = in.readString();
        this.date_approved = in.readString();
        this.date_billed = in.readString();
        this.date_completed = in.readString();
        this.qb_invoice = in.readString();
        this.billing_amount = in.readString();
        this.billing_notes = in.readString();
        this.bill_immediate = in.readString();
        this.last_notification_sent = in.readString();
        this.approval_email = in.readString();
    }

    /**
     * Android looks up this static field by name when it unparcels the class.
     */
    public static final Parcelable.Creator<WorkorderParcel> CREATOR = new Parcelable.Creator<WorkorderParcel>() {
        public WorkorderParcel createFromParcel(Parcel in) {
            return new WorkorderParcel(in);
        }

        public WorkorderParcel[] newArray(int size) {
            return new WorkorderParcel[size];
        }
    };

    /**
     * Returns zero because the contents hold no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used. A null field is written as null and comes back as null from
     * readString.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.company);
        out.writeString(this.created);
        out.writeString(this.created_by);
        out.writeString(this.property_id);
        out.writeString(this.name);
        out.writeString(this.file_path);
        out.writeString(this.file_type);
        out.writeString(this.status);
        out.writeString(this.comment);
        out.writeString(this.crewid);
        out.writeString(this.short_id);
        out.writeString(this.escomment);
        out.writeString(this.esname);
        out.writeString(this.assigned_to);
        out.writeString(this.uuid);
        out.writeString(this.due_date);
        out.writeString(this.date_approved);
        out.writeString(this.date_billed);
        out.writeString(this.date_completed);
        out.writeString(this.qb_invoice);
        out.writeString(this.billing_amount);
        out.writeString(this.billing_notes);
        out.writeString(this.bill_immediate);
        out.writeString(this.last_notification_sent);
        out.writeString(this.approval_email);
    }


}
