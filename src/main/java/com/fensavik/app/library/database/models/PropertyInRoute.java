/*
 * Holds one service stop on a route: property, service, budgeted and actual hours, address and
 * day. From the three-letter day code it derives weekDay, "1" for mon through "7" for sun. It
 * passes through a Parcel as a ten-element string array.
 */
package com.fensavik.app.library.database.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class PropertyInRoute implements Parcelable {
	public String propertyName;
	public String budgetHrs;
	public String serviceName;
	public String serviceId;
	public String propertyId;
	public String routeId;
	public String actualHrs;
	public LatLng location;
	public String day;
	public String serviceCat;
	public String address;
	/**
	 * Stays null for any day code outside mon to sun, including "Mon", because the match is
	 * case-sensitive.
	 */
	private String weekDay;
	
	/**
	 * day must not be null, because day.equals is called on it; actualHrs and location are not set
	 * here.
	 */
	public PropertyInRoute(String propertyName, String budgetHrs, String serviceName, String serviceId, String propertyId, String routeId, String day, String category, String address) {
		this.propertyName = propertyName;
		this.budgetHrs = budgetHrs;
		this.serviceName = serviceName;
		this.serviceId = serviceId;
		this.propertyId = propertyId;
		this.routeId = routeId;
		this.day = day;
		this.address = address;
		// Example: day "wed" matches only the third test, so weekDay becomes "3".
		if (day.equals("mon")) this.weekDay = "1";
		if (this.day.equals("tue")) this.weekDay = "2";
		if (this.day.equals("wed")) this.weekDay = "3";
		if (this.day.equals("thu")) this.weekDay = "4";
		if (this.day.equals("fri")) this.weekDay = "5";
		if (this.day.equals("sat")) this.weekDay = "6";
		if (this.day.equals("sun")) this.weekDay = "7";
		this.serviceCat = category;
	}
	
	/**
	 * weekDay is recomputed from day rather than read from index 7; address comes from index 9 and
	 * serviceCat from index 8, matching the order in writeToParcel.
	 */
	public PropertyInRoute(Parcel parcel) {
		String[] data = new String[10];
        parcel.readStringArray(data);
        this.propertyName = data[0];
        this.budgetHrs = data[1];
        this.serviceName = data[2];
        this.serviceId = data[3];
        this.propertyId = data[4];
        this.routeId = data[5];
        this.day = data[6];
        this.address = data[9];
        if (day.equals("mon")) this.weekDay = "1";
		if (this.day.equals("tue")) this.weekDay = "2";
		if (this.day.equals("wed")) this.weekDay = "3";
		if (this.day.equals("thu")) this.weekDay = "4";
		if (this.day.equals("fri")) this.weekDay = "5";
		if (this.day.equals("sat")) this.weekDay = "6";
		if (this.day.equals("sun")) this.weekDay = "7";
        this.serviceCat = data[8];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // actualHrs and location are not written, so they are null after a round trip.
        parcel.writeStringArray(new String[]{this.propertyName, this.budgetHrs, this.serviceName, this.serviceId, this.propertyId, this.routeId, this.day, this.weekDay, this.serviceCat, this.address});
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PropertyInRoute createFromParcel(Parcel source) {
            return new PropertyInRoute(source);
        }

        @Override
        public PropertyInRoute[] newArray(int size) {
            return new PropertyInRoute[size];
        }
    };
	
}
