/*
 * Holds the custom permission name declared for receiving JPush messages.
 */
package com.velmelio.dfss;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.velmelio.dfss.permission.JPUSH_MESSAGE";
    }
}
