/*
 * Holds one chemical usage record: id, name, property id and name, quantity and date, all as
 * strings. The id is private behind getId and setId, while the other fields are public; the
 * property getters and setters act on the property and propertyname fields.
 */
package com.fensavik.app.library.database.models;

public class ChemicalUsage {
	public String name;
	private String id;
	public String property;
	public String propertyname;
	/**
	 * qty has no getter or setter, so it is read and written directly.
	 */
	public String qty;
	public String date;

	public ChemicalUsage(String id, String name, String property, String propertyname, String qty, String date) {
		this.setId(id);
		this.name = name;
		this.property = property;
		this.propertyname = propertyname;
		this.qty = qty;
		this.date = date;
	}

	public String getId() {
		return this.id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getPropertyId() {
		return property;
	}

	public void setPropertyId(String property) {
		this.property = property;
	}
	
	public String getPropertyName() {
		return propertyname;
	}

	public void setPropertyName(String propertyname) {
		this.propertyname = propertyname;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getDate() {
		return date;
	}
}
