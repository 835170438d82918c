/*
 * Holds one report row for a crew: item id and name, week, budget, actual and drive totals, and a
 * percent, all as strings; the constructor takes the drive total last, after percent.
 */
package com.fensavik.app.library.database.models;

public class CrewBVAReport {
	public String budgetTot;
	public String actualTot;
	public String driveTot;
	public String bvaItemId;
	public String bvaName;
	public String week;
	public String percent;

	public CrewBVAReport(String bvaId, String bvaName, String week, String budgetTot, String actualTot, String percent, String driveTot) {
		this.bvaItemId = bvaId;
		this.bvaName = bvaName;
		this.week = week;
		this.budgetTot = budgetTot;
		this.actualTot = actualTot;
		this.percent = percent;
		this.driveTot = driveTot;
	}


}
