/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.easemob.chatuidemo;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.selvirel.carmayorc.permission.JPUSH_MESSAGE";
    }
}
