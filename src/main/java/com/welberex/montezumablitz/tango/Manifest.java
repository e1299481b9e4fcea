/*
 * Declares this package's C2D_MESSAGE permission name as a string constant.
 */
package com.welberex.montezumablitz.tango;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.welberex.montezumablitz.tango.permission.C2D_MESSAGE";
    }
}
