// Stand-in for Fabric, which starts the crash and event reporting kits.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits)
            kit.start();
    }
}
