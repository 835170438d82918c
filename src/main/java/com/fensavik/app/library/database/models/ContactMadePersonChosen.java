/*
 * Carries a chosen contact person's id, name, email, phone and role, and passes through a Parcel
 * as a five-element string array.
 */
package com.fensavik.app.library.database.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactMadePersonChosen implements Parcelable {
	public String id;
	public String name;
	public String email;
	public String phone;
	public String role;
	
	public ContactMadePersonChosen(String id, String name, String email, String phone, String role) {
		this.id = id;
		this.name = name;
		this.email = email;
		this.phone = phone;
		this.role = role;
	}
	
	/**
	 * The array must have exactly the five entries that writeToParcel writes, since
	 * readStringArray throws on another length; their order decides which field each entry fills.
	 */
	private ContactMadePersonChosen(Parcel parcel) {
		String[] data = new String[5];
        parcel.readStringArray(data);
        this.id = data[0];
        this.name = data[1];
        this.email = data[2];
        this.phone = data[3];
        this.role = data[4];
    }

    @Override
    public int describeContents() {
        // Zero says the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringArray(new String[]{this.id, this.name, this.email, this.phone, this.role});
    }

    /**
     * Rebuilds instances from a parcel through the private constructor; newArray returns an array
     * of null slots.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ContactMadePersonChosen createFromParcel(Parcel source) {
            return new ContactMadePersonChosen(source);
        }

        @Override
        public ContactMadePersonChosen[] newArray(int size) {
            return new ContactMadePersonChosen[size];
        }
    };
}
