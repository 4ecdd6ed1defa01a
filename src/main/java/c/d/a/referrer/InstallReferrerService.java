/*
 * Defines a one-method Binder interface that fetches install-referrer data as a Bundle, plus a
 * client proxy that marshals calls to a remote service. asInterface returns a local implementation
 * when the binder is in the same process and otherwise wraps it in the proxy. The proxy's
 * getInstallReferrer writes the interface token and an optional Bundle, transacts code 1 and
 * unpacks the reply.
 */
package c.d.a.referrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    public static abstract class InstallReferrerStub extends Binder implements InstallReferrerService {

        private static class InstallReferrerProxy implements InstallReferrerService {
            private IBinder remote;

            InstallReferrerProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                    // A leading int flags whether a Bundle follows: 1 and then its contents, or 0
                    // for null; the reply is read with the same scheme.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side wrote before the result is read.
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Runs on success and on exception, so both pooled parcels are always
                    // returned.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static InstallReferrerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            if (localInterface != null && (localInterface instanceof InstallReferrerService)) {
                return (InstallReferrerService) localInterface;
            }
            return new InstallReferrerProxy(binder);
        }
    }
}
