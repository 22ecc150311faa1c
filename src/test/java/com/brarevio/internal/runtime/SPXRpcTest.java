package com.brarevio.internal.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SPXRpcTest {

    @Test
    public void requestsAndResponsesAreToldApart() throws Exception {
        SPXRpc request = new SPXRpc("control.start", null);
        assertFalse(request.isResponse());
        assertEquals("{\"jsonrpc\":\"2.0\",\"id\":\"" + request.id + "\",\"method\":\"control.start\",\"params\":{}}", request.toString());
        SPXRpc reply = request.replyWith(new JSONObject("{\"data\":true}"));
        assertTrue(reply.isResponse());
        assertTrue(reply.equals(request));

        SPXRpc parsed = SPXRpc.parse("{\"id\":\"7\",\"result\":{\"data\":1}}");
        assertEquals("7", parsed.id);
        assertTrue(parsed.isResponse());
        assertTrue(SPXRpc.parse("{\"id\":\"8\",\"error\":{\"message\":\"no\"}}").hasError());
        SPXRpc event = SPXRpc.parse("{\"method\":\".ping\",\"params\":{}}");
        assertFalse(event.isResponse());
        assertFalse(event.id.isEmpty());
        assertNull(SPXRpc.parse("{}"));
        assertNull(SPXRpc.parse("not json"));
    }
}
