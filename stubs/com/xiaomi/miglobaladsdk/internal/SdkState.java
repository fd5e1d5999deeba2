// Stand-in for the mediation ad SDK's process state (not served by any registry): the id of the
// current ad session, made once per process.
package com.xiaomi.miglobaladsdk.internal;

import java.util.UUID;

public final class SdkState {
    private SdkState() {
    }

    public static final class Session {
        private static final String SESSION_ID = UUID.randomUUID().toString();

        private Session() {
        }

        public static String getSessionId() {
            return SESSION_ID;
        }
    }
}
