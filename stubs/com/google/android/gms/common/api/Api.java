// Stand-in for a Google Play services API handle, typed by its options.
package com.google.android.gms.common.api;

public final class Api<O> {
}
