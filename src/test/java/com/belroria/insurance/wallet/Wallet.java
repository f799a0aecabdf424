package com.belroria.insurance.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.AccountRoutes;
import stubserver.InsuranceRoutes;

/** What the wallet tests share: users, their orders as the insurance stand-in keeps them, and reading screens. */
final class Wallet {

    private static final AtomicInteger NEXT = new AtomicInteger();

    private Wallet() {
    }

    /** The signed-in user (a fresh one each time), without a box in the car. */
    static User me() throws Exception {
        return me("");
    }

    static User me(String obdid) throws Exception {
        return TestSupport.signIn("京A" + (20000 + NEXT.incrementAndGet()), obdid);
    }

    /** A stop application of the user that the insurance stand-in took earlier (they can only be made from today on). */
    @SuppressWarnings("unchecked")
    static void stopped(int userid, LocalDate from, LocalDate to) throws Exception {
        java.lang.reflect.Field parks = InsuranceRoutes.class.getDeclaredField("PARKS");
        parks.setAccessible(true);
        ((java.util.Map<Integer, java.util.List<JSONObject>>) parks.get(null)).computeIfAbsent(userid, k -> new java.util.concurrent.CopyOnWriteArrayList<>())
                .add(new JSONObject().put("id", "P" + System.nanoTime()).put("time", from + " 08:00:00")
                        .put("startDate", from.toString()).put("endDate", to.toString()).put("stat", 1));
    }

    /** Another user of the backend (not signed in). */
    static int other() throws Exception {
        return AccountRoutes.register("137" + (20000000 + NEXT.incrementAndGet()), "客户" + NEXT.get(), "123456");
    }

    /**
     * A paid (8) or issued (9) order of the user made minutesAgo, with its quote: business premium busi, compulsory
     * part tra, the red packet and daily return the insurance stand-in quotes for it; cover from 30 days ago for a year.
     */
    static JSONObject order(int userid, String plate, double busi, double tra, int stat, int minutesAgo) throws Exception {
        String no = "S" + System.nanoTime();
        String tOrderNo = "T" + no.substring(1);
        InsuranceRoutes.QUOTES.put(tOrderNo, new JSONObject().put("TOrderNo", tOrderNo).put("userid", userid)
                .put("cost", new JSONObject().put("redPacket", (int) (busi / 100)).put("onedayReturnMoney", Math.round(busi * 30 / 365.0) / 100.0)));
        LocalDate begin = LocalDate.now().minusDays(30);
        JSONObject order = new JSONObject().put("sysOrderId", no).put("userid", userid).put("TOrderNo", tOrderNo)
                .put("sysOrderTime", LocalDateTime.now().minusMinutes(minutesAgo).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                .put("plateNo", plate).put("stat", stat).put("amount", busi + tra).put("type1sum", busi).put("type2sum", 0).put("type3sum", tra)
                .put("insurBeginTime", begin + " 00:00:00").put("insurEndTime", begin.plusYears(1).minusDays(1) + " 24:00:00")
                .put("insured", new JSONObject().put("name", "车主" + plate));
        InsuranceRoutes.ORDERS.put(no, order);
        return order;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list's own adapter (under any header/footer wrapper), once it has rows. */
    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static int count(ListView list) {
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    static View row(ListView list, int position) {
        return rows(list).getView(position, null, list);
    }

    /** The latest dialog's view with the id. */
    static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView().findViewById(id);
    }

    /** Clicks the first view under root that shows the text. */
    static boolean click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The next screen the activity started, of the given type. */
    static Intent next(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return intent;
    }
}
