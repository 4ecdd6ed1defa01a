/*
 * Stand-in for the proxy base class of the Play services library (its obfuscated name kept): it
 * holds the remote IBinder of the named interface.
 */
package c.d.a.b.d;

import android.os.IBinder;
import android.os.IInterface;

public class ak implements IInterface {
    private final IBinder remote;

    protected ak(IBinder remote, String descriptor) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
