/*
 * Holds the custom permission name string for JPush messages.
 */
package com.selvirel.carmayor;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.selvirel.carmayorc.permission.JPUSH_MESSAGE";
    }
}
