// Stand-in for Google Play services' connection result: plain, no Play services here.
package com.google.android.gms.common;

public final class ConnectionResult {
}
