/*
 * Tests two runtime building blocks. One is SPXRpc: how a request serializes, how a reply relates
 * to its request, and how parse sorts responses, errors and events while rejecting empty or
 * non-JSON text. The other is ResolvableFuture: cancelling it must wake a thread blocked in a
 * timed get.
 */
package com.brarevio.internal.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarevio.internal.utility.ResolvableFuture;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SPXRpcTest {

    @Test
    public void requestsAndResponsesAreToldApart() throws Exception {
        SPXRpc request = new SPXRpc("control.start", null);
        assertFalse(request.isResponse());
        // A null params argument serializes as an empty object, and the id is generated.
        assertEquals("{\"jsonrpc\":\"2.0\",\"id\":\"" + request.id + "\",\"method\":\"control.start\",\"params\":{}}", request.toString());
        SPXRpc reply = request.replyWith(new JSONObject("{\"data\":true}"));
        assertTrue(reply.isResponse());
        // A reply must equal the request it answers, even though one is a response and the other
        // is not.
        assertTrue(reply.equals(request));

        SPXRpc parsed = SPXRpc.parse("{\"id\":\"7\",\"result\":{\"data\":1}}");
        assertEquals("7", parsed.id);
        assertTrue(parsed.isResponse());
        assertTrue(SPXRpc.parse("{\"id\":\"8\",\"error\":{\"message\":\"no\"}}").hasError());
        SPXRpc event = SPXRpc.parse("{\"method\":\".ping\",\"params\":{}}");
        assertFalse(event.isResponse());
        // A message with a method and no id is an event, and parse still gives it a non-empty id.
        assertFalse(event.id.isEmpty());
        assertNull(SPXRpc.parse("{}"));
        assertNull(SPXRpc.parse("not json"));
    }

    @Test
    public void cancelWakesAWaitingGet() throws Exception {
        final ResolvableFuture<SPXRpc, Exception> future = new ResolvableFuture<SPXRpc, Exception>();
        Thread getter = new Thread(() -> {
            try {
                future.get(10, TimeUnit.SECONDS);
            } catch (Exception ignore) { }
        });
        // Daemon, so a getter that never wakes cannot keep the JVM alive after the test.
        getter.setDaemon(true);
        getter.start();
        while (getter.getState() != Thread.State.TIMED_WAITING) Thread.sleep(5);

        // cancel returns true because the future had not yet completed.
        assertTrue(future.cancel(false));
        // 2 s is far below get's 10 s timeout, so the thread having ended shows that cancel woke
        // it.
        getter.join(2000);
        assertFalse("get still waits after cancel", getter.isAlive());
        assertTrue(future.isCancelled());
    }
}
