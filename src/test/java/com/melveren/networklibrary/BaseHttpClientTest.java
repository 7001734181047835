/*
 * Exercises BaseHttpClient.doReq through a small subclass whose NetworkConfig points at a given
 * base URL. A Retrofit call to the goods endpoint either delivers the server's body to onSuccess
 * or, when nothing listens on the port, hands the ConnectException to onNetworkErr. Outcome
 * records whichever callback arrives and lets the test wait up to ten seconds for it.
 */
package com.melveren.networklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.galnelio.primary.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.GET;
import retrofit2.http.Query;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaseHttpClientTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Declares the one endpoint these tests call; type and data are sent as query parameters of
     * the URL.
     */
    public interface GoodsApi {
        @GET("us/api/v1/cache/find_goods")
        Observable<String> findGoods(@Query("type") String type, @Query("data") String data);
    }

    /**
     * Supplies only the configuration that BaseHttpClient asks for. Retrofit needs a base URL
     * ending in a slash, which is why both tests append one.
     */
    private static class Client extends BaseHttpClient {
        private final String baseUrl;

        Client(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        @Override
        public NetworkConfig getNetWorkConfig() {
            return new NetworkConfig() {
                @Override
                public String getBaseURL() {
                    return baseUrl;
                }

                @Override
                public String getVersionName() {
                    return "1.0";
                }
            };
        }
    }

    /**
     * Each callback counts the latch down, so await returns as soon as either a success or a
     * network error has been recorded.
     */
    private static class Outcome extends SimpleHttpCallback<String> {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String data;
        volatile Throwable error;

        @Override
        public void onNetworkErr(Throwable e) {
            error = e;
            done.countDown();
        }

        @Override
        public void onSuccess(String data) {
            this.data = data;
            done.countDown();
        }

        Outcome await() throws InterruptedException {
            assertTrue("no outcome", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void doReqDeliversTheServersAnswer() throws Exception {
        Client client = new Client(backend.server.baseUrl() + "/");
        Outcome outcome = new Outcome();
        client.doReq(outcome, client.createRetrofitClient(GoodsApi.class).findGoods("where", "{code: 'G_SE_DB_2M*'}"),
                Schedulers.trampoline());

        // The where query matches the single plan G_SE_DB_2M, so the body parses to an array of
        // exactly one object.
        JSONArray plans = JSON.parseArray(outcome.await().data);
        assertEquals(1, plans.size());
        assertEquals("G_SE_DB_2M", plans.getJSONObject(0).getString("code"));
    }

    @Test
    public void doReqHandsAConnectionFailureToOnNetworkErr() throws Exception {
        // Starting on port 0 and stopping at once leaves a base URL whose port has no listener, so
        // the connection is refused.
        StubServer server = StubServer.start(0);
        server.stop();
        Client client = new Client(server.baseUrl() + "/");
        Outcome outcome = new Outcome();
        client.doReq(outcome, client.createRetrofitClient(GoodsApi.class).findGoods("where", ""), Schedulers.trampoline());

        assertTrue(outcome.await().error instanceof ConnectException);
    }
}
