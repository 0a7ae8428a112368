/*
 * Holds the custom permission string for this app's JPush messages.
 */
package com.pridanex.play2math;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE="com.pridanex.play2math.permission.JPUSH_MESSAGE";
    }
}
