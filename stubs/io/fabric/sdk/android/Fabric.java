// Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served): with() installs the kits for the application
// (a later call for the same application is ignored, as in Fabric; a new application, e.g. the next Robolectric
// test, gets a fresh set). Nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {
    private static Fabric singleton;

    private final Context applicationContext;
    private final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<>();

    private Fabric(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        Context app = context.getApplicationContext();
        if (singleton == null || singleton.applicationContext != app) {
            Fabric fabric = new Fabric(app);
            for (Kit kit : kits) {
                fabric.add(kit);
            }
            singleton = fabric;
        }
        return singleton;
    }

    private void add(Kit<?> kit) {
        kit.attach(applicationContext);
        kits.put(kit.getClass(), kit);
        for (Kit<?> child : kit.getKits()) {
            add(child);
        }
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        // Before with() has run this stub gives null, where Fabric throws an
        // IllegalStateException.
        if (singleton == null) {
            return null;
        }
        return type.cast(singleton.kits.get(type));
    }
}
