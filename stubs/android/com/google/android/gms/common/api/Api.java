/*
 * Plain stand-in for Google Play services (com.google.android.gms), which is a map renderer and a
 * device service that this build does not rebuild and no open registry serves. It carries only the
 * members the app calls.
 */
package com.google.android.gms.common.api;

/**
 * Names an API a GoogleApiClient is built with; the stand-in client needs nothing from it.
 */
public final class Api {
    public Api() {
    }
}
