/*
 * Checks NetworkHelper's two URL checks against the Backend server. isUrlLegal judges only the
 * form of the string. checkIsUrlAvailable reports true for the goods endpoint and false for a path
 * the server does not serve.
 */
package com.melveren.networklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnelio.primary.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void urlIsLegalByItsFormAndAvailableOnlyWhenItAnswers200() throws Exception {
        String goods = backend.server.baseUrl() + "/us/api/v1/cache/find_goods?type=where";
        assertTrue(NetworkHelper.get().isUrlLegal(goods));
        assertFalse(NetworkHelper.get().isUrlLegal("not a url"));

        assertEquals(Boolean.TRUE, check(goods));
        assertEquals(Boolean.FALSE, check(backend.server.baseUrl() + "/us/api/v1/no_such_path"));
    }

    // checkIsUrlAvailable answers on the main thread.
    private static Boolean check(String url) throws Exception {
        // The reference stays null until the callback fires, so waitFor polls for any non-null
        // value before the answer is read.
        final AtomicReference<Boolean> available = new AtomicReference<>();
        NetworkHelper.get().checkIsUrlAvailable(url, ok -> available.set(ok));
        Backend.waitFor(() -> available.get() != null);
        return available.get();
    }
}
