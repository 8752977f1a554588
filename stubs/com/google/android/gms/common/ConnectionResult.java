// Stand-in for Google Play services: the outcome of a failed connection. Nothing here fails to
// connect, so no instance is made.
package com.google.android.gms.common;

public class ConnectionResult {
}
