/*
 * Checks the app's messaging and instance-id services, its object pools and two AIDL-style binder
 * interfaces under Robolectric. Messages are built as MESSAGING_EVENT intents and fed to a newly
 * created service, and the posted notification is read back from the shadow NotificationManager
 * under id 0. The pool tests use a counting factory and a poolable that records every setInUse
 * call. The binder tests give each asInterface a local object and a plain or scripted remote
 * Binder, to see whether the object comes back as it is or wrapped in a proxy that transacts with
 * the remote.
 */
package com.almenix.tattoodesignsideas;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.support.v4.util.Pools;

import com.almenix.tattoodesignsideas.Activities.MainDrawerActivity;
import com.almenix.tattoodesignsideas.Utils.MyFirebaseInstanceIDService;
import com.almenix.tattoodesignsideas.Utils.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.pool.FactoryPools;
import app.pool.PoolState;
import c.d.a.dynamic.ObjectWrapper;
import c.d.a.referrer.InstallReferrerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications, the token, the pools and the binder interfaces: J17 to J20. */
@RunWith(RobolectricTestRunner.class)
public class ServicesPoolsAndBindersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a data message as the messaging host does: a MESSAGING_EVENT intent to the service. */
    private Notification deliver(String title, String line2, String line3) {
        // The title and the three lines are added only when a title is given, so deliver(null,
        // null, null) sends a message with no payload.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/dev_journal_photo_poses");
        if (title != null) {
            message.putExtra("title", title).putExtra("line1", "New designs").putExtra("line2", line2).putExtra("line3", line3);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Null when nothing was posted under id 0, which the last two asserts of the test rely on.
        return shadowOf(notifications).getNotification(0);
    }

    @Test
    public void dataMessageForThisAppPostsANotificationWhoseTapFollowsTheTitle() {
        // Each pair is a title and the start its tap's data URI must have, or null when the tap
        // must open MainDrawerActivity instead.
        String[][] cases = {
                {"Rate US", "market://details?id="}, {"Whats New", "https://play.google.com/store/apps/details?id=com.other.app"},
                {"Our Other Apps", "https://play.google.com/store/apps/developer?id="}, {"Give US Your FeedBack", "mailto:"},
                {"Happy Sunday", null}, {"News Alert", null}, {"Greetings", null}, {"New Tattoo Designs", null}};
        for (String[] c : cases) {
            Notification posted = deliver(c[0], "TattooDesigns", "com.other.app");
            assertEquals(c[0], posted.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("New designs", posted.extras.getString(Notification.EXTRA_TEXT));
            // getSavedIntent gives the intent wrapped in the PendingIntent, so the tap target is
            // checked without sending it.
            Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
            if (c[1] == null) {
                assertEquals(MainDrawerActivity.class.getName(), tap.getComponent().getClassName());
            } else {
                assertTrue(c[0], tap.getDataString().startsWith(c[1]));
            }
            // Cleared so that the next case's getNotification(0) cannot see this notification.
            notifications.cancelAll();
        }
        // Same title, but line2 OtherApp posts nothing, so line2 decides whether a message counts
        // as being for this app.
        assertNull(deliver("Rate US", "OtherApp", "com.other.app"));
        // A message that carries only its from field posts nothing either.
        assertNull(deliver(null, null, null));
    }

    @Test
    public void refreshedTokenIsLogged() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        // Expects the service's first log under this tag to be the prefix plus the token the
        // library returns now.
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(),
                ShadowLog.getLogsForTag("MyFirebaseIIDService").get(0).msg);
    }

    /** A poolable whose state records each change. */
    private static class Item implements FactoryPools.Poolable {
        /**
         * Every setInUse value in call order, so a test can check the acquire and release
         * sequence.
         */
        final List<Boolean> inUse = new ArrayList<>();
        private final PoolState state = new PoolState() {
            @Override
            public void setInUse(boolean value) {
                inUse.add(value);
            }
        };

        @Override
        public PoolState getState() {
            return state;
        }
    }

    @Test
    public void poolsCreateOnDemandHandBackReleasedInstancesAndResetThem() {
        final int[] created = {0};
        // The count sits in a one-element array because a lambda can only capture effectively
        // final locals.
        FactoryPools.Factory<Item> factory = () -> {
            created[0]++;
            return new Item();
        };
        // Both pool kinds go through the same sequence, each able to hold one released item.
        for (Pools.Pool<Item> pool : Arrays.asList(FactoryPools.createSimplePool(1, factory), FactoryPools.createSynchronizedPool(1, factory))) {
            created[0] = 0;
            Item first = pool.acquire();
            // With the pool empty, every acquire calls the factory, so two acquires make two
            // items.
            Item second = pool.acquire();
            assertNotSame(first, second);
            assertEquals(2, created[0]);
            assertTrue(pool.release(first));
            // The only slot already holds first, so releasing second is refused.
            assertEquals(false, pool.release(second));
            // Even the refused release records false: true came from acquire and false from
            // release, whether or not there was room.
            assertEquals(Arrays.asList(true, false), second.inUse);
            // Acquire reuses first without a factory call and marks it in use again, so the count
            // stays at 2.
            assertSame(first, pool.acquire());
            assertEquals(Arrays.asList(true, false, true), first.inUse);
            assertEquals(2, created[0]);
        }
        Pools.Pool<List<String>> lists = FactoryPools.createDefaultListPool();
        List<String> list = lists.acquire();
        list.add("design");
        lists.release(list);
        assertSame(list, lists.acquire());
        // The same list comes back empty, so the default list pool clears a list on the way
        // through.
        assertTrue(list.isEmpty());
    }

    @Test
    public void objectWrapperAsInterfaceGivesTheLocalObjectOrAProxy() {
        assertNull(ObjectWrapper.ObjectWrapperStub.asInterface(null));
        ObjectWrapper.ObjectWrapperStub local = new ObjectWrapper.ObjectWrapperStub();
        // A stub is returned as it is, while a plain Binder has no local interface attached and is
        // wrapped in a proxy whose asBinder is that Binder.
        assertSame(local, ObjectWrapper.ObjectWrapperStub.asInterface(local));
        Binder remote = new Binder();
        ObjectWrapper proxy = ObjectWrapper.ObjectWrapperStub.asInterface(remote);
        assertNotSame(remote, proxy);
        assertSame(remote, proxy.asBinder());
    }

    /** A remote install-referrer service: checks the call, then answers as told. */
    private static class ReferrerBinder extends Binder {
        /**
         * answer is written as the reply bundle, failure replaces it with an exception reply, and
         * received keeps the last request bundle, or null when none was sent.
         */
        Bundle answer;
        RuntimeException failure;
        Bundle received;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // The proxy must use transaction code 1 and write the interface token first;
            // enforceInterface throws when the token differs.
            assertEquals(1, code);
            data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            // A leading int of 0 marks a null bundle, otherwise the bundle follows, the usual AIDL
            // encoding of a nullable Parcelable.
            received = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            if (failure != null) {
                // The proxy's reading of the reply rethrows this on the caller's side, and
                // IllegalStateException is one of the types a Parcel can carry.
                reply.writeException(failure);
                return true;
            }
            reply.writeNoException();
            // The reply uses the same marker: 0 for no bundle, or 1 followed by the bundle.
            reply.writeInt(answer == null ? 0 : 1);
            if (answer != null) {
                answer.writeToParcel(reply, 0);
            }
            return true;
        }
    }

    @Test
    public void installReferrerProxyTransactsAndReadsTheReply() throws Exception {
        assertNull(InstallReferrerService.InstallReferrerStub.asInterface(null));
        InstallReferrerService.InstallReferrerStub local = new InstallReferrerService.InstallReferrerStub() {
            {
                // Attaching under the same descriptor lets asInterface find this object through
                // queryLocalInterface and return it without a proxy.
                attachInterface(this, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            }

            @Override
            public Bundle getInstallReferrer(Bundle bundle) {
                return bundle;
            }

            @Override
            public android.os.IBinder asBinder() {
                return this;
            }
        };
        assertSame(local, InstallReferrerService.InstallReferrerStub.asInterface(local));

        ReferrerBinder remote = new ReferrerBinder();
        InstallReferrerService proxy = InstallReferrerService.InstallReferrerStub.asInterface(remote);
        assertSame(remote, proxy.asBinder());
        Bundle request = new Bundle();
        request.putString("package_name", context.getPackageName());
        remote.answer = new Bundle();
        remote.answer.putString("install_referrer", "utm_source=test");
        // One call checks both directions: the request reaches the binder and the answer comes
        // back.
        assertEquals("utm_source=test", proxy.getInstallReferrer(request).getString("install_referrer"));
        assertEquals(context.getPackageName(), remote.received.getString("package_name"));

        remote.answer = null;
        // A null request travels as the 0 marker, and a 0 in the reply is read back as null.
        assertNull(proxy.getInstallReferrer(null));
        assertNull(remote.received);
        remote.failure = new IllegalStateException("not allowed");
        // The exception written by the binder surfaces from the proxy call with the same type.
        assertThrows(IllegalStateException.class, () -> proxy.getInstallReferrer(request));
    }
}
