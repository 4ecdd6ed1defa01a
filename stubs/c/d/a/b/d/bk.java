/*
 * Stand-in for the binder base class of the Play services library (its obfuscated name kept): a
 * Binder that is its own IInterface.
 */
package c.d.a.b.d;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class bk extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }
}
