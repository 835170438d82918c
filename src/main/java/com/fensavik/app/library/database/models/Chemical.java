package com.fensavik.app.library.database.models;

/**
 * A chemical of the company catalogue.
 */
public class Chemical {
    private String id;
    public String name;

    public Chemical(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }
}
