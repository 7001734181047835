package com.melveren.networklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {

    @Test
    public void urlIsLegalByItsFormAndAvailableOnlyWhenItAnswers200() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            String goods = server.baseUrl() + "/us/api/v1/cache/find_goods?type=where";
            assertTrue(NetworkHelper.get().isUrlLegal(goods));
            assertFalse(NetworkHelper.get().isUrlLegal("not a url"));

            assertEquals(Boolean.TRUE, check(goods));
            assertEquals(Boolean.FALSE, check(server.baseUrl() + "/us/api/v1/no_such_path"));
        } finally {
            server.stop();
        }
    }

    // checkIsUrlAvailable answers on the main thread.
    private static Boolean check(String url) throws InterruptedException {
        final AtomicReference<Boolean> available = new AtomicReference<>();
        NetworkHelper.get().checkIsUrlAvailable(url, new NetworkHelper.CheckIsUrlAvailableCallback() {
            @Override
            public void checked(boolean ok) {
                available.set(ok);
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (available.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return available.get();
    }
}
