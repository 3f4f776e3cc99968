/*
 * Holds permission name strings as constants in a nested permission class, for code that checks or
 * requests them.
 */
package com.renravel.thirdparty;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE   = "com.renravel.nfl09.permission.C2D_MESSAGE";
        public static final String RECEIVE       = "com.google.android.c2dm.permission.RECEIVE";
    }
}
