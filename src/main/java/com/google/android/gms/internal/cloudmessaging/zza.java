/*
 * Holds one volatile shared instance, set to a default instance at class load, and returns it
 * through a static accessor.
 */
package com.google.android.gms.internal.cloudmessaging;

import unnamed.DefaultImpl;

public final class zza {
    private static final zzb a = new DefaultImpl(null);
    private static volatile zzb b = zza.a;

    public static zzb zza() {
        return b;
    }
}
