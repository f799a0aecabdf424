// Stand-in for Umeng push's com.umeng.message.entity.UMessage: a push message read from its raw JSON
// ({"body":{"title","text","custom","builder_id"},"extra":{...}}); getRaw returns that JSON.
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public String custom;
    public int builder_id;
    public Map<String, String> extra;

    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
        JSONObject body = raw.optJSONObject("body");
        if (body != null) {
            title = body.optString("title", null);
            text = body.optString("text", null);
            custom = body.optString("custom", null);
            builder_id = body.optInt("builder_id", 0);
        }
        JSONObject ex = raw.optJSONObject("extra");
        if (ex != null) {
            extra = new HashMap<String, String>();
            for (Iterator<String> keys = ex.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, ex.optString(key));
            }
        }
    }

    public JSONObject getRaw() {
        return raw;
    }

    @Override
    public String toString() {
        return raw.toString();
    }
}
