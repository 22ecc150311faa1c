/*
 * Tests SPXWebViewRuntime over a fresh WebView. exec queues an RPC and returns its SPXRpcTask at
 * once; the page does not receive the call yet. Two calls issued before the page is ready must
 * reach it in issue order, and each task must get its own result. A method the page does not know
 * completes its task with an SPXRpcException. That exception's cause carries the page's message.
 */
package com.brarevio.internal.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.brarevio.testing.Host;
import com.brarevio.v4.exceptions.SPXRpcException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SPXWebViewRuntimeTest {
    private final SPXWebViewRuntime runtime = new SPXWebViewRuntime(new WebView(Host.appActivity().get()));

    @Test
    public void callsWaitForThePageAndGetTheirOwnReplies() throws Exception {
        final SPXRpcTask config = runtime.exec(new SPXRpc("get.config", null));
        final SPXRpcTask visibility = runtime.exec(new SPXRpc("set.visibility", new JSONObject("{\"isVisible\":false}")));
        // Right after exec, the call has not reached the page, so exec does not wait for delivery.
        assertFalse(Host.pageGot("get.config"));
        Host.pumpUntil("replies", () -> config.isDone() && visibility.isDone());
        String log = Host.pageLog().toString();
        // Both methods must appear in the page log, with get.config before set.visibility.
        assertTrue(log.indexOf("\"method\":\"get.config\"") < log.indexOf("\"method\":\"set.visibility\""));
        assertEquals("{}", config.get().result.getJSONObject("data").toString());
        assertTrue(visibility.get().result.getBoolean("data"));
        // A task that succeeded reports no lastError.
        assertNull(visibility.lastError());
    }

    @Test
    public void aMethodThePageRefusesIsAnRpcError() {
        final SPXRpcTask task = runtime.exec(new SPXRpc("get.nothing", null));
        Host.pumpUntil("refusal", task::isDone);
        assertTrue(task.lastError() instanceof SPXRpcException);
        // The page's refusal text is the cause's message, not the message of the SPXRpcException
        // itself.
        assertEquals("Unknown method: get.nothing", task.lastError().getCause().getMessage());
    }
}
