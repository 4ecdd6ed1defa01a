package com.almenix.tattoodesignsideas;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** Waits on the main looper for what the app shows, and serves an image from this machine. */
public final class Screens {

    /** Runs the main looper, and lets background work go on, until the condition holds or 10 s pass. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The limit comes from 1000 rounds of 10 ms; the sleep lets background threads progress
        // and idle() then runs what they posted. On timeout it returns without error, so gridOf
        // can hand back a grid with no rows.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The grid of the activity once it has rows (the database read is asynchronous). */
    public static RecyclerView gridOf(Activity activity) throws Exception {
        final RecyclerView grid = activity.findViewById(R.id.rvCategoryItems);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An adapter alone is not enough; rows exist only once children are laid out.
                return grid.getAdapter() != null && grid.getChildCount() > 0;
            }
        });
        return grid;
    }

    /** The next activity the given one started, past its permission requests. */
    public static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Robolectric records each permission request as a started REQUEST_PERMISSIONS intent, so
        // those are skipped; null means nothing else was started.
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Serves a small PNG on a free local port; the URL has the storage form the app splits. */
    public static String serveImage(String name) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 RGB image, all black as newly allocated, encoded to PNG in memory.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        return serve(png.toByteArray(), new CountDownLatch(0)) + "o/tattoos%2F" + name + "?alt=media";
    }

    /** Serves the sample database, answering each request, in turn, once the latch opens. */
    public static String serveDatabase(CountDownLatch answer) throws Exception {
        // The firebase.database.url property must hold a file: URI, since Paths.get(URI) fails for
        // other schemes.
        return serve(Files.readAllBytes(Paths.get(new URI(System.getProperty("firebase.database.url")))), answer);
    }

    private static String serve(final byte[] bytes, final CountDownLatch answer) throws Exception {
        // Port 0 lets the system choose a free port, read back below; a backlog of 0 means the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Every request blocks on the latch, so a test can hold answers back until it
                // counts down; an interrupt is rethrown as an IOException.
                answer.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
