/*
 * Models one JSON-RPC 2.0 message, which is either a request with a method and params or a
 * response with a result or an error. It converts messages to and from JSON text. New ids come
 * from a process-wide counter seeded with the current time in milliseconds, so locally made
 * messages get increasing numeric ids. Replies reuse the request's id and leave the method null.
 * equals and hashCode use only the id, while compareTo orders messages by method and then by id.
 */
package com.brarevio.internal.runtime;

import com.brarevio.internal.utility.SPXLog;
import com.brarevio.internal.utility.Text;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SPXRpc implements Comparable<SPXRpc> {
    private static final String TAG = SPXRpc.class.getSimpleName();
    private static long nextID = new Date().getTime();
    /**
     * Synchronized so two threads building messages at once never receive the same id.
     */
    private static synchronized long getNextID() { return nextID++; }

    // Properties
    public final String id;
    public final String method;
    public final JSONObject params;
    public final JSONObject result;
    public final JSONObject error;

    // Object Lifecycle
    public SPXRpc(String method, JSONObject params) {
        this(null, method, params, null, null);
    }

    SPXRpc(String id, String method, JSONObject params, JSONObject result, JSONObject error) {
        // A null or empty id gets a fresh one. Null params, result or error are replaced by empty
        // objects, so the length checks below never see null.
        this.id = (Text.isEmpty(id)) ? Long.toString(getNextID(), 10) : id;
        this.method = method;
        this.params = (params==null)? new JSONObject() : params;
        this.result = (result==null)? new JSONObject() : result;
        this.error = (error==null)? new JSONObject() : error;
    }

    // General Methods
    public boolean hasResult() {
        // length of JSONObject >= 0 guaranteed
        return (this.result.length() > 0);
    }

    public boolean hasError() {
        // length of JSONObject >= 0 guaranteed
        return (this.error.length() > 0);
    }

    public boolean isResponse() {
        // A message without a method counts as a response. For example, replyWith(new
        // JSONObject()) is a response with neither result nor error, so properties() writes only
        // "jsonrpc" and "id".
        return (this.hasResult() || this.hasError() || Text.isEmpty(this.method));
    }

    public boolean isKindOf(String rpcMethod) {
        return this.method.equals(rpcMethod);
    }
    // End General Methods

    // Comparable<SPXRpc> Implementation
    @Override
    public int compareTo(SPXRpc rhs) {
        // Ids compare as strings, so "10" sorts before "9" when methods match.
        int  result = this.method.compareTo(rhs.method);
        if (result == 0)
            result = this.id.compareTo(rhs.id);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Routes any SPXRpc argument to the id-only comparison below.
        return o instanceof SPXRpc && this.equals((SPXRpc) o);
    }

    public boolean equals(SPXRpc rhs) {
        return (this.id.equals(rhs.id));
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    public SPXRpc replyWith(JSONObject data) {
        // The reply keeps the request id so that SPXRpcTask's handler can match it.
        return new SPXRpc(this.id, null, null, data, null);
    }

    public SPXRpc replyWithError(JSONObject error) {
        return new SPXRpc(this.id, null, null, null, error);
    }
    // End Comparable<SPXRpc> Implementation

    // Object Propeties Methods
    @Override
    public String toString() {
        return this.properties().toString();
    }

    JSONObject properties() {
        JSONObject json = new JSONObject();
        try {
            json.put("jsonrpc", "2.0");
            json.put("id", this.id);
            // Requests write method and params; responses write result if present, otherwise
            // error.
            if (!this.isResponse()) {
                json.put("method", this.method);
                json.put("params", this.params);
            } else if (this.hasResult()) {
                json.put("result", this.result);
            } else if (this.hasError()) {
                json.put("error", this.error);
            }
        } catch (JSONException e) {
            SPXLog.w(TAG, "Unable to encode RPC", e);
        }
        return json;
    }

    /**
     * Returns null for malformed text or an empty object. A message without "id" gets a fresh one,
     * and a missing "method" becomes an empty string, which makes the message a response.
     */
    static public SPXRpc parse(String s) {
        try {
            JSONObject json = new JSONObject(s);
            if (json.length() > 0) {
                String id;
                if (json.has("id")) {
                    id = json.getString("id");
                } else {
                    id = Long.toString(getNextID(), 10);
                }
                String method = json.optString("method");
                JSONObject params = json.optJSONObject("params");
                JSONObject result = json.optJSONObject("result");
                JSONObject error = json.optJSONObject("error");

                return new SPXRpc(id, method, params, result, error);
            }
        } catch (Exception e) {
            SPXLog.w(TAG, "Unable to parse RPC", e);
        }
        return null;
    }
    // End Object Propeties Methods

}
