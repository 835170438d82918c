/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.fensavik.app.library.database;

public class GetData {
}
