/*
 * Holds a crew's id, name and leader name. Each construction also draws a random UUID into
 * uniqueId, so two objects built from the same id still differ in uniqueId.
 */
package com.fensavik.app.library.database.models;

import java.util.UUID;

public class CrewData {
	public String name;
	private String id;
	public String leadername;
	public String uniqueId;

	public CrewData(String id, String name, String leadername) {
		this.uniqueId = UUID.randomUUID().toString(); 
		this.setId(id);
		this.name = name;
		this.leadername = leadername;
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

	public void setLeaderName(String leadername) {
		this.leadername = leadername;
	}
	
	public String getLeaderName() {
		return leadername;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
