/*
 * Location request intervals in milliseconds: 5000 normally and 2000 at the fastest.
 */
package com.fensavik.app.library.services;

public class Constants {
    //Location Update Constant
    public static final int LOCATION_INTERVAL = 1000 * 5;
    public static final int FASTEST_LOCATION_INTERVAL = 1000 * 2;
}
