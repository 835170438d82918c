package com.fensavik.app.library.database.models;

/**
 * A contact of a property as the property detail screen lists it.
 */
public class ContactDetailItem {
    public String name;
    public String role;
    public String email;
    public String phone;

    public ContactDetailItem(String name, String role, String email, String phone) {
        this.name = name;
        this.role = role;
        this.email = email;
        this.phone = phone;
    }
}
