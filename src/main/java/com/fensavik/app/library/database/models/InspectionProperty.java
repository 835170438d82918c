/*
 * Carries a property name and id across a Parcel as a two-element string array, with the name
 * first. Its parcel constructor is public, so it can be called directly as well as through
 * CREATOR.
 */
package com.fensavik.app.library.database.models;

import android.os.Parcel;
import android.os.Parcelable;

public class InspectionProperty implements Parcelable {
	public String propertyName;
	public String propertyId;
	
	public InspectionProperty(String name, String id) {
		this.propertyName = name;
		this.propertyId = id;
	}
	
	/**
	 * The parcel must hold the two-entry array that writeToParcel writes, name then id;
	 * readStringArray throws on any other length.
	 */
	public InspectionProperty(Parcel parcel) {
        String[] data = new String[2];
        parcel.readStringArray(data);
        this.propertyName = data[0];
        this.propertyId = data[1];
    }
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[]{this.propertyName, this.propertyId});
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public InspectionProperty createFromParcel(Parcel source) {
            return new InspectionProperty(source);
        }

        @Override
        public InspectionProperty[] newArray(int size) {
            return new InspectionProperty[size];
        }
    };

}
