/*
 * Client-side proxy that hands a remote binder and the IObjectWrapper descriptor to its
 * superclass.
 */
package c.d.a.dynamic;

import android.os.IBinder;

import c.d.a.b.d.ak;

public final class ObjectWrapperProxy extends ak implements ObjectWrapper {
    ObjectWrapperProxy(IBinder binder) {
        super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
