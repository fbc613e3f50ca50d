/*
 * Holds one custom permission name as a constant for code.
 */
package com.zenralix.quicke;

/**
 * 自定义权限
 */

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zenralix.quicke.permission.JPUSH_MESSAGE";
    }
}
