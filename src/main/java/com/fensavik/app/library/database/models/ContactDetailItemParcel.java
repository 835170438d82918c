package com.fensavik.app.library.database.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable form of ContactDetailItem, written as one string array in the order name, role,
 * email, phone; PropertyDetailItemParcel writes a typed list of these.
 */
public class ContactDetailItemParcel implements Parcelable {
    public String name;
    public String role;
    public String email;
    public String phone;

    private ContactDetailItemParcel(Parcel parcel) {
        // Four slots, in the order written by writeToParcel
        String[] data = new String[4];
        parcel.readStringArray(data);
        this.name = data[0];
        this.role = data[1];
        this.email = data[2];
        this.phone = data[3];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringArray(new String[]{this.name, this.role, this.email, this.phone});
    }

    public static final Parcelable.Creator<ContactDetailItemParcel> CREATOR = new Parcelable.Creator<ContactDetailItemParcel>() {
        public ContactDetailItemParcel createFromParcel(Parcel source) {
            return new ContactDetailItemParcel(source);
        }

        @Override
        public ContactDetailItemParcel[] newArray(int size) {
            return new ContactDetailItemParcel[size];
        }
    };
}
