package com.fensavik.app.library.database.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceItem implements Parcelable {

    public String id;
    public String name;
    public Integer orderof;
    public String in_maint_category;

    public ServiceItem(String id, String name, Integer orderof, String in_maint_category) {
        this.id = id;
        this.name = name;
        this.orderof = orderof;
        this.in_maint_category = in_maint_category;
    }

    // Parcelable Methods
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // A null orderof is written as null, so a null order survives a round trip.
        dest.writeStringArray(new String[]{this.id, this.name, this.orderof == null ? null : String.valueOf(this.orderof), this.in_maint_category});
    }

    /**
     * Retrieving ServiceItem data from Parcel object
     * This constructor is invoked by the method createFromParcel(Parcel source) of
     * the object CREATOR
     **/
    private ServiceItem(Parcel in) {
        // Must match the four entries written by writeToParcel, in the same order.
        final String[] data = new String[4];

        in.readStringArray(data);
        this.id = data[0];
        this.name = data[1];
        // Throws NumberFormatException for any entry that is not null or a plain decimal integer.
        this.orderof = data[2] == null ? null : Integer.valueOf(data[2]);
        this.in_maint_category = data[3];

    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ServiceItem createFromParcel(Parcel source) {
            return new ServiceItem(source);
        }

        public ServiceItem[] newArray(int size) {
            return new ServiceItem[size];
        }
    };


}
