/*
 * Holds a property with its address and csz, its contact's name, phone and email, and the monthly
 * contract amount and contract length, all as strings. It passes through a Parcel as a
 * nine-element string array, id first.
 */
package com.fensavik.app.library.database.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class PropertyItem implements Parcelable {
	public String propertyName;
	public String propertyId;
	public String address;
	public String csz;
	public String contactName;
	public String contactPhone;
	public String contactEmail;
	public String monthly_contract_amount;
	public String contract_length;
	/**
	 * Neither constructor sets this and the parcel does not carry it, so it stays null unless
	 * assigned after construction.
	 */
	public LatLng location;

	/**
	 * Arguments are copied as given; none is checked or parsed, so monthly_contract_amount may
	 * hold any text.
	 */
	public PropertyItem(String id, String name, String address, String csz, String contactname, String contactphone, String contactemail, String monthly_contract_amount, String contract_length) {
		this.propertyId = id;
		this.propertyName = name;
		this.address = address;
		this.csz = csz;
		this.contactName = contactname;
		this.contactPhone = contactphone;
		this.contactEmail = contactemail;
		this.monthly_contract_amount = monthly_contract_amount;
		this.contract_length = contract_length;
	}

	/**
	 * The nine indexes follow the order in writeToParcel; a parcel array of any other length makes
	 * readStringArray throw.
	 */
	private PropertyItem(Parcel parcel) {
		String[] data = new String[9];
        parcel.readStringArray(data);
        this.propertyId = data[0];
        this.propertyName = data[1];
        this.address = data[2];
        this.csz = data[3];
        this.contactName = data[4];
        this.contactPhone = data[5];
        this.contactEmail = data[6];
        this.monthly_contract_amount = data[7];
        this.contract_length = data[8];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringArray(new String[]{this.propertyId, this.propertyName, this.address, this.csz, this.contactName, this.contactPhone, this.contactEmail, this.monthly_contract_amount, this.contract_length});
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PropertyItem createFromParcel(Parcel source) {
            return new PropertyItem(source);
        }

        @Override
        public PropertyItem[] newArray(int size) {
            return new PropertyItem[size];
        }
    };
}
