/*
 * Reads a binder from a bundle by its key.
 */
package com.bc.net;

import android.os.Bundle;
import android.os.IBinder;

public class BundleHelper {

    public static IBinder getBinder(Bundle bundle, String key) {
        return bundle.getBinder(key);
    }
}
