/*
 * Holds a proposal's property id, job name, date, job number and type as strings; the constructor
 * copies its arguments, property id first.
 */
package com.fensavik.app.library.database.models;

public class Proposal {
	public String job_name;
	public String property_id;
	public String proposal_date;
	public String job_number;
	public String proposal_type;

	public Proposal(String property_id, String job_name, String proposal_date, String job_number, String proposal_type) {
		this.property_id = property_id;
		this.job_name = job_name;
		this.proposal_date = proposal_date;
		this.job_number = job_number;
		this.proposal_type = proposal_type;
	}
}
