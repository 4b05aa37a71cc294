/*
 * Exposes the C2D_MESSAGE permission name as a compile-time string constant, nested under
 * permission.
 */
package com.talbedor.realboxing_kddi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.talbedor.realboxing.permission.C2D_MESSAGE";
    }
}
