/*
 * Carries a property's details together with a list of ContactDetailItemParcel entries across a
 * Parcel. Fields are written one at a time, list first, and the Parcel constructor reads them back
 * in the same order. Adding a field means adding it at the same position in both methods. The only
 * constructor takes a Parcel.
 */
package com.fensavik.app.library.database.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PropertyDetailItemParcel implements Parcelable {
	public ArrayList<ContactDetailItemParcel> list;
	public String id;
	public String name;
	public String address;
	public String city;
	public String state;
	public String zip;
	public String pmname;
	public String propertytype;
	
	public PropertyDetailItemParcel(Parcel in) {
		// A fresh list is created before it is filled, so list is not null after unparceling, even
		// when the parcel held an empty list.
		in.readTypedList(list = new ArrayList<ContactDetailItemParcel>(),ContactDetailItemParcel.CREATOR);
		this.id = in.readString();
		this.name = in.readString();
		this.address = in.readString();
		this.city = in.readString();
		this.state = in.readString();
		this.zip = in.readString();
		this.pmname = in.readString();
		this.propertytype = in.readString();
	}
	
	public static final Parcelable.Creator<PropertyDetailItemParcel> CREATOR = new Parcelable.Creator<PropertyDetailItemParcel>() {
		public PropertyDetailItemParcel createFromParcel(Parcel in) {
			return new PropertyDetailItemParcel(in);
		}

		@Override
		public PropertyDetailItemParcel[] newArray(int size) {
			return new PropertyDetailItemParcel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(list);
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.address);
		dest.writeString(this.city);
		dest.writeString(this.state);
		dest.writeString(this.zip);
		dest.writeString(this.pmname);
		dest.writeString(this.propertytype);
	}

}
