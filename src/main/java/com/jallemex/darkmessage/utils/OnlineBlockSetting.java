/*
 * Holds one process-wide flag, whether online is blocked, in a static field that starts false. The
 * flag is read and written through static methods or the matching companion methods, which forward
 * to them, so both routes share one value. A nested class exposes a permission request code,
 * either directly or through its own companion. Nothing synchronises the flag, and it lasts only
 * as long as the process.
 */
package com.jallemex.darkmessage.utils;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OnlineBlockSetting {
    private static boolean onlineBlocked;
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored, so the null passed when the companion field is set up is
         * enough.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean isOnlineBlocked() {
            return OnlineBlockSetting.isOnlineBlocked();
        }

        public final void setOnlineBlocked(boolean onlineBlocked) {
            OnlineBlockSetting.setOnlineBlocked(onlineBlocked);
        }

        public static final class PermissionRequest {
            /**
             * The field is private and never written in this class, so it stays 1.
             */
            private static int requestCode = 1;
            public static final PermissionRequestCompanion companion = new PermissionRequestCompanion(null);

            public static final int getRequestCode() {
                return requestCode;
            }

            public static final class PermissionRequestCompanion {
                private PermissionRequestCompanion() {
                }

                public PermissionRequestCompanion(DefaultConstructorMarker marker) {
                    this();
                }

                public final int getRequestCode() {
                    return PermissionRequest.getRequestCode();
                }
            }
        }
    }

    public static final boolean isOnlineBlocked() {
        return onlineBlocked;
    }

    public static final void setOnlineBlocked(boolean blocked) {
        onlineBlocked = blocked;
    }
}
