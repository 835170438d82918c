/*
 * Carries a contact's id and name across a Parcel as a two-element string array. Its only
 * constructor is private and reads a parcel, so instances come only from CREATOR.
 */
package com.fensavik.app.library.database.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactSimple implements Parcelable {
	public String id;
	public String name;
	
	private ContactSimple(Parcel parcel) {
		String[] data = new String[2];
        parcel.readStringArray(data);
        this.id = data[0];
        this.name = data[1];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here, id then name, must match what the private constructor reads back.
        parcel.writeStringArray(new String[]{this.id, this.name});
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ContactSimple createFromParcel(Parcel source) {
            return new ContactSimple(source);
        }

        @Override
        public ContactSimple[] newArray(int size) {
            return new ContactSimple[size];
        }
    };
	
}
