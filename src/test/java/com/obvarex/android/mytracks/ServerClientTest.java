package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;

/** ServerClient's error path, as the group, route and live screens meet it; the answers are tested with their jobs. */
@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {

    @Test
    public void unreachableServerIsReported() throws InterruptedException {
        LinkedBlockingQueue<Integer> received = new LinkedBlockingQueue<>();
        ServerClient client = new ServerClient(RuntimeEnvironment.getApplication());
        client.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        };
        System.setProperty(ServerClient.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            client.getSharedRoutes(0, 0);
            Integer what = null;
            for (long end = System.currentTimeMillis() + 10000; what == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
                what = received.poll();
            }
            assertEquals(Integer.valueOf(199), what);
        } finally {
            System.clearProperty(ServerClient.SERVER_PROPERTY);
        }
    }
}
