/*
 * Handles taps on push notifications by saving payload fields to the "push_userid_type"
 * preferences file and then starting StartActivity. dealWithCustomAction stores only a userid/type
 * pair parsed from the custom JSON. launchApp stores the builder id, title and text, plus the
 * order fields from "extra.box" when that object is present. Both write through Deeper.context
 * rather than the context passed in. The fields persist on the instance between clicks: launchApp
 * clears only title, text, push_userid_type and box. The box detail fields keep earlier values,
 * but they are written only when the current payload has a box.
 */
package com.belroria.carinternet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belroria.carinternet.activity.StartActivity;
import com.belroria.carinternet.utils.MyLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores push fields in the "push_userid_type" preferences file, then opens StartActivity.
 * Fields are instance state and are reset at the start of each click.
 */
public class MyUmengNotificationClickHandler extends UmengNotificationClickHandler {
    /**
     * Replaced on every dealWithCustomAction call, either with the parsed message or with an empty
     * object.
     */
    private JSONObject jsonObject = new JSONObject();
    private String push_userid_type;
    private JSONObject box;
    private String oid;
    private String recharge_date;
    private String traffic;
    private String end_date;
    private String cid;
    private double olf;

    private static String TAG = "MyUmengNotificationClickHandler";
    private String title;
    private String text;
    private String select_w;

    @Override
    public void dealWithCustomAction(final Context context, final UMessage msg) {
        Map<String, String> extra = msg.extra;

        try {
            // If msg.custom is not valid JSON, jsonObject is reset to empty, which stores
            // "-1_-1".
            jsonObject = new JSONObject(msg.custom);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        SharedPreferences sharedPreferences = Deeper.context.getSharedPreferences("push_userid_type", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as "<userid>_<type>", with -1 for a missing or non-numeric field; for example
        // {"userid":12,"type":3} stores "12_3".
        editor.putString("push_userid_type", jsonObject.optInt("userid", -1) + "_" + jsonObject.optInt("type", -1));
        // commit writes synchronously, so the value is on disk before StartActivity is launched.
        editor.commit();

        MyLog.d(TAG, "StartActivity");
        Intent intent = new Intent(context, StartActivity.class);
        // NEW_TASK alone here, without the CLEAR_TOP that launchApp adds.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void launchApp(Context context, UMessage msg) {
        // Records an analytics event named "MSG" for every notification opened this way.
        MobclickAgent.onEvent(Deeper.context, "MSG");
        // Without "extra", the fields stay null, and those are written below.
        title = null;
        text = null;
        push_userid_type = null;
        box = null;
        if (msg.getRaw().optJSONObject("extra") != null) {
            // Title and text come from the payload's "body", while the type and box come from
            // "extra".
            title = msg.getRaw().optJSONObject("body").optString("title");
            text = msg.getRaw().optJSONObject("body").optString("text");
            // builder_id defaults to "0" when extra lacks it.
            push_userid_type = msg.getRaw().optJSONObject("extra").optString("builder_id", "0");
            MyLog.d(TAG, "push_userid_type:" + push_userid_type);
            box = msg.getRaw().optJSONObject("extra").optJSONObject("box");
            if (box != null && box.toString().length() != 0) {
                oid = box.optString("oid");
                recharge_date = box.optString("dt");
                traffic = box.optString("uf");
                end_date = box.optString("vd");
                cid = box.optString("cid");
                // optDouble returns NaN when "olf" is missing or not numeric, and that NaN is what
                // gets stored.
                olf = box.optDouble("olf");
                select_w = box.optString("select_w");
            }
        }

        SharedPreferences sharedPreferences = Deeper.context.getSharedPreferences("push_userid_type", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Passing null to putString removes the key, so a click whose payload has no extra clears
        // the stored type, title and text.
        editor.putString("push_userid_type", push_userid_type);
        editor.putString("title", title);
        editor.putString("text", text);
        // Same condition as when the box was read, so the box keys are written only with values
        // from this payload; otherwise previously stored values stay in place.
        if (box != null && box.toString().length() != 0) {
            editor.putString("cid", cid);
            editor.putString("oid", oid);
            editor.putString("recharge_date", recharge_date);
            editor.putString("traffic", traffic);
            editor.putString("end_date", end_date);
            editor.putString("select_w", select_w);
            // Narrowed to float because SharedPreferences has no double type.
            editor.putFloat("olf", (float) olf);
        }
        editor.commit();
        Intent intent = new Intent(context, StartActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP finishes
        // any activities above an existing StartActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
