/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a path in the tree.
 * A listener gets the node at that path once, read off the main thread and delivered on it unless
 * it has been removed by then.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseReference {
    private final List<String> path;
    /** The listeners added here and not removed; touched only on the main thread. */
    private final Set<ValueEventListener> listening = new HashSet<>();

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    /**
     * The key stays one segment even if it contains slashes, unlike Firebase, which splits a
     * slash-separated path and rejects keys with characters such as '.' or '#'.
     */
    public DatabaseReference child(String key) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(key);
        return new DatabaseReference(childPath);
    }

    /**
     * The node is delivered only once, after one read of the whole document. Firebase instead
     * calls onDataChange again on every later change until the listener is removed.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        listening.add(listener);
        new Thread() {
            @Override
            public void run() {
                try {
                    final DataSnapshot snapshot = new DataSnapshot(
                            path.isEmpty() ? null : path.get(path.size() - 1), read());
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listening.contains(listener)) {
                                listener.onDataChange(snapshot);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.w("FirebaseDatabase", "Reading " + path + " failed", e);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listening.contains(listener)) {
                                listener.onCancelled(new DatabaseError());
                            }
                        }
                    });
                }
            }
        }.start();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listening.remove(listener);
    }

    private Object read() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new URL(System.getProperty("firebase.database.url")).openStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        Object node = DataSnapshot.fromJson(new JSONTokener(bytes.toString("UTF-8")).nextValue());
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }
}
