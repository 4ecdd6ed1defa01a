/*
 * Stand-in for Fabric, a crash-reporting host that is not served here: it starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        // The kits are ignored and none is started, unlike Fabric.
        return new Fabric();
    }
}
