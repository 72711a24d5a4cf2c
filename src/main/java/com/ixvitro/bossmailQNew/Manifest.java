package com.ixvitro.bossmailQNew;

public final class Manifest {
     public static final class permission {
         /**
           * Allows an application to use SIP service.
          */
        public static final java.lang.String USE_SIP = "android.permission.USE_SIP";
        /**
         * Full permission name; permission checks compare this string exactly.
         */
        public static final java.lang.String CONFIGURE_SIP = "android.permission.CONFIGURE_SIP";
     }
 }
