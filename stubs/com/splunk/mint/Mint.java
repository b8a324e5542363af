// Stand-in for the crash reporting service: starting a session does nothing.
package com.splunk.mint;

import android.content.Context;

public final class Mint {

    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
    }
}
