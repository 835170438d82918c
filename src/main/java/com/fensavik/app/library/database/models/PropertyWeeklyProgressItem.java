/*
 * Holds one crew's weekly progress on a property: the crew name, an upToNow value, and budgeted
 * and actual hours, all strings; getName and setName act on crewName.
 */
package com.fensavik.app.library.database.models;

public class PropertyWeeklyProgressItem {
	public String crewName;
	public String upToNow;
	public String budgetHrs;
	public String actualHrs;

	public PropertyWeeklyProgressItem(String name, String upToNow, String budget, String actual) {
		this.crewName = name;
		this.upToNow = upToNow;
		this.budgetHrs = budget;
		this.actualHrs = actual;
	}
	
	public String getName() {
		return crewName;
	}

	public void setName(String name) {
		this.crewName = name;
	}
}
