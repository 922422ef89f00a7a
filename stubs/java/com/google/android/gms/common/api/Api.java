// Stand-in for Google Play services' API key: plain, no Play services here.
package com.google.android.gms.common.api;

public final class Api<O> {
}
