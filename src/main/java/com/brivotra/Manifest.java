/*
 * Exposes one permission name string as a constant nested in a permission class.
 */
package com.brivotra;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.brivotra.permission.C2D_MESSAGE";
    }
}
