/*
 * Declares a Binder interface under the IObjectWrapper descriptor, plus a stub that registers
 * itself under it. asInterface returns a same-process implementation directly, wraps any other
 * non-null binder in ObjectWrapperProxy, and returns null for null.
 */
package c.d.a.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import c.d.a.b.d.bk;

public interface ObjectWrapper extends IInterface {

    class ObjectWrapperStub extends bk implements ObjectWrapper {
        public ObjectWrapperStub() {
            attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static ObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            return localInterface instanceof ObjectWrapper ? (ObjectWrapper) localInterface : new ObjectWrapperProxy(binder);
        }
    }
}
