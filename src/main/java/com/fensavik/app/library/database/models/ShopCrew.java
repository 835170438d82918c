/*
 * Holds a crew's id, name and marked value as strings; Serializable lets an instance travel whole
 * through Java serialization.
 */
package com.fensavik.app.library.database.models;

import java.io.Serializable;

public class ShopCrew implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String id;
    public String name;
    public String marked;

    public ShopCrew(String id, String name, String marked) {
        this.id = id;
        this.name = name;
        this.marked = marked;
    }
}
