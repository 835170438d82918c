/*
 * Holds one contact made for a property: who was contacted, the type, answer, notes, date and who
 * made it. The first constructor argument is stored as propertyId, and getId and setId read and
 * write that same field.
 */
package com.fensavik.app.library.database.models;

public class ContactMade {
	public String name;
	private String propertyId;
	public String contactId;
	public String type;
	public String answer;
	public String notes;
	public String contactDate;
	public String contactedBy;

	public ContactMade(String id, String name, String type, String answer, String notes, String contactId, String contactDate, String contactedBy) {
		this.setId(id);
		this.propertyId = id;
		this.name = name;
		this.type = type;
		this.answer = answer;
		this.notes = notes;
		this.contactId = contactId;
		this.contactDate = contactDate;
		this.contactedBy = contactedBy;
	}

	public String getId() {
		return propertyId;
	}

	public void setId(String id) {
		this.propertyId = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
