/*
 * Points ServerClient at servers that cannot answer, through its server system property, and
 * checks that each request reports failure as message 199. The client's handler is replaced by one
 * on the main looper that records each message's what, and nextMessage runs that looper until a
 * value arrives. The property is cleared after every test so it does not carry over into later
 * ones.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;

/** ServerClient's error path, as the group, route and live screens meet it; the answers are tested with their jobs. */
@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {
    final LinkedBlockingQueue<Integer> received = new LinkedBlockingQueue<>();
    ServerClient client;

    @Before
    public void setUp() {
        client = new ServerClient(RuntimeEnvironment.getApplication());
        // The handler is replaced before any request, so replies land in received instead of going
        // to a screen.
        client.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        };
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerClient.SERVER_PROPERTY);
    }

    private Integer nextMessage() throws InterruptedException {
        Integer what = null;
        // Waits up to 10 s of real time. The handler runs only when the main looper is idled, so
        // every round idles it. On timeout null comes back and fails the assertion.
        for (long end = System.currentTimeMillis() + 10000; what == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            what = received.poll();
        }
        return what;
    }

    @Test
    public void unreachableServerIsReported() throws InterruptedException {
        // Nothing is expected to listen on loopback port 1, so the connection fails.
        System.setProperty(ServerClient.SERVER_PROPERTY, "http://127.0.0.1:1");
        client.getSharedRoutes(0, 0);
        assertEquals(Integer.valueOf(199), nextMessage());
    }

    @Test
    public void serverErrorAnswersAreReportedAsFailures() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path gets status 500 with no body, shown by the length of -1.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        System.setProperty(ServerClient.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            client.getSharedRoutes(0, 0);
            assertEquals(Integer.valueOf(199), nextMessage());
            client.getStarsReviews(0);
            assertEquals(Integer.valueOf(199), nextMessage());
            client.getSharedRouteDetail(1);
            assertEquals(Integer.valueOf(199), nextMessage());
            client.downloadReviews(1, 0);
            assertEquals(Integer.valueOf(199), nextMessage());
        } finally {
            server.stop(0);
        }
    }
}
