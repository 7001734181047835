package com.galnelio.primary.net;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

/**
 * A LogCallBack that records what it is handed: the status and body of a 200 or the message of a
 * failure.
 */
public class Reply extends LogCallBack {
    /**
     * One count: await returns on the first answer of either kind, and a later callback still
     * overwrites these fields.
     */
    private final CountDownLatch answered = new CountDownLatch(1);
    public volatile int status;
    public volatile String json;
    public volatile String failure;

    @Override
    public void onResponse(Call call, int status, String json) {
        this.status = status;
        this.json = json;
        answered.countDown();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        failure = e.getMessage();
        answered.countDown();
    }

    @Override
    public void refresh() {
    }

    public Reply await() throws InterruptedException {
        // Fails the test instead of blocking forever when no callback comes within 10 seconds.
        assertTrue("no answer from the server", answered.await(10, TimeUnit.SECONDS));
        return this;
    }
}
