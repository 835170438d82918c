/*
 * Carries a member's id and name, and passes through a Parcel as a two-element string array in
 * that order.
 */
package com.fensavik.app.library.database.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberSimple implements Parcelable {
	public String id;
	public String name;
	
	public MemberSimple(String id, String name) {
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Reached only through CREATOR; it expects exactly the two entries that writeToParcel writes,
	 * and readStringArray throws on any other length.
	 */
	private MemberSimple(Parcel parcel) {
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
        parcel.writeStringArray(new String[]{this.id, this.name});
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public MemberSimple createFromParcel(Parcel source) {
            return new MemberSimple(source);
        }

        @Override
        public MemberSimple[] newArray(int size) {
            return new MemberSimple[size];
        }
    };
	
}
