/*
 * Holds a property's id and name as strings; the public constructor takes the id first and copies
 * both arguments unchanged.
 */
package com.fensavik.app.library.database.models;

import android.os.Parcel;

public class PropertySimple {
	public String propertyName;
	public String propertyId;
	
	public PropertySimple(String id, String name) {
		this.propertyId = id;
		this.propertyName = name;
	}
	
	private PropertySimple(Parcel parcel) {
		String[] data = new String[8];
        parcel.readStringArray(data);
        this.propertyId = data[0];
        this.propertyName = data[1];
    }
	
}
