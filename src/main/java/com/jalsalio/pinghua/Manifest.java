/*
 * Holds two permission name strings under the app package, JPUSH_MESSAGE and RECEIVE_MSG.
 */
package com.jalsalio.pinghua;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.jalsalio.pinghua.permission.JPUSH_MESSAGE";
        public static final String RECEIVE_MSG="com.jalsalio.pinghua.permission.RECEIVE_MSG";
    }
}
