/*
 * Holds one report row as five strings, mon and col1 to col4, set once in the constructor.
 */
package com.fensavik.app.library.database.models;

public class WorkorderReport {

    public String mon;
    public String col1;
    public String col2;
    public String col3;
    public String col4;

    public WorkorderReport(String mon, String col1, String col2, String col3, String col4) {
        this.mon = mon;
        this.col1 = col1;
        this.col2 = col2;
        this.col3 = col3;
        this.col4 = col4;
    }
}
