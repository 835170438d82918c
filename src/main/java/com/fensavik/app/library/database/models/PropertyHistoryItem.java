/*
 * Holds one service visit's history for a property: budgeted and actual hours, their difference,
 * and the visit's year, month and day, all as strings. It passes through a Parcel as a
 * nine-element string array.
 */
package com.fensavik.app.library.database.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class PropertyHistoryItem implements Parcelable {
	public String serviceId;
	public String propertyId;
	public String propertyName;
	public String budgetHrs;
	public String actualHrs;
	public String diff;
	public String year;
	public String month;
	public String day;
	/**
	 * The parcel does not carry location and the constructor does not set it, so it is null unless
	 * assigned afterwards.
	 */
	public LatLng location;

	/**
	 * diff is stored as given; it is not computed from budget and actual.
	 */
	public PropertyHistoryItem(String id, String propId, String name, String budget,
			String actual, String diff, String year, String month, String day) {
		this.serviceId = id;
		this.propertyId = propId;
		this.propertyName = name;
		this.budgetHrs = budget;
		this.actualHrs = actual;
		this.diff = diff;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * Indexes 0 to 8 follow the order in writeToParcel; readStringArray throws if the parcel's
	 * array length is not nine.
	 */
	private PropertyHistoryItem(Parcel parcel) {
		String[] data = new String[9];
        parcel.readStringArray(data);
        this.serviceId = data[0];
        this.propertyId = data[1];
        this.propertyName = data[2];
        this.budgetHrs = data[3];
        this.actualHrs = data[4];
        this.diff = data[5];
        this.year = data[6];
        this.month = data[7];
        this.day = data[8];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringArray(new String[]{this.serviceId, this.propertyId, this.propertyName, this.budgetHrs, this.actualHrs, this.diff, this.year, this.month, this.day});
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PropertyHistoryItem createFromParcel(Parcel source) {
            return new PropertyHistoryItem(source);
        }

        @Override
        public PropertyHistoryItem[] newArray(int size) {
            return new PropertyHistoryItem[size];
        }
    };
}
