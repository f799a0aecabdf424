package com.belroria.insurance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.insurance.activity.CalculationResultActivity;
import com.belroria.insurance.activity.InsuranceQueryCostActivity;
import com.belroria.insurance.activity.InsuranceQuoteActivity;
import com.belroria.insurance.protocol.AtbCsLoginProtocol;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import stubserver.AccountRoutes;
import stubserver.InsuranceRoutes;

/** What the insurance tests share: a user with a registered car, the next screen, sheet picks. */
final class InsuranceTestSupport {

    private InsuranceTestSupport() {
    }

    /** A signed-in user whose car (plate, OBD id) is registered with its VIN, engine and registration date. */
    static User driver(String plate, String obdid) throws Exception {
        User user = TestSupport.signIn(plate, obdid);
        AccountRoutes.car(user.userid).put("engine_no", "EA211" + user.userid).put("vin_no", "LSVNV2182J2" + (100000 + user.userid))
                .put("buytime", "2019-03-15");
        return user;
    }

    /** A driver() signed in again through the customer login, as the insurance app signs in (with its home grids). */
    static User insuranceUser(String plate, String obdid) throws Exception {
        User driver = driver(plate, obdid);
        int[] answer = {0};
        new AtbCsLoginProtocol(driver.mobile, String.valueOf(driver.userid), "123456", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = msg.what == 9091 ? answer[0] : msg.what;
            }
        }).execute();
        TestSupport.waitFor(() -> answer[0] != 0);
        return UserDao.getUser();
    }

    /** Posts JSON to a stand-in endpoint and returns its JSON answer. */
    static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * An order for the user's car (third-party cover 500000 and compulsory cover, from tomorrow)
     * placed at the stand-in, then marked paid and issued (stat 9) here: billing never pays.
     */
    static JSONObject issuedOrder(User user) throws Exception {
        JSONObject car = AccountRoutes.car(user.userid);
        JSONObject quote = post("http://api.carinsurance.example/atb_queryvehicle", new JSONObject().put("userid", user.userid)
                .put("plate", car.getString("plate_no")).put("name", user.username).put("engineNo", car.getString("engine_no"))
                .put("VIN", car.getString("vin_no")).put("regDate", car.getString("buytime")));
        String from = LocalDate.now().plusDays(1).toString(), to = LocalDate.now().plusYears(1).toString();
        JSONObject ask = new JSONObject().put("userid", user.userid).put("TOrderNo", quote.getString("TOrderNo")).put("traFlag", 1)
                .put("insurBeginTime", from + " 00:00:00").put("InsurEndTime", to + " 24:00:00")
                .put("TraBeginTime", from + " 00:00:00").put("traEndTime", to + " 24:00:00")
                .put("kindItem", new JSONArray().put(new JSONObject().put("kindCode", "B").put("amt", "500000").put("amtLabel", "50万")));
        post("http://api.carinsurance.example/atb_queryinsurcost", ask);
        String sysOrderNo = post("https://i.auto.insurer.example/atb_suborder", ask).getString("sysOrderNo");
        return InsuranceRoutes.ORDERS.get(sysOrderNo).put("stat", 9);
    }

    /** The screen the activity started last, created with the intent it was sent (marshalled, as between activities). */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        delivered.setExtrasClassLoader(type.getClassLoader());
        return Robolectric.buildActivity(type, delivered).setup().get();
    }

    /** The view under root showing exactly this text. */
    static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** MainActivity with the fragment attached in its content, as the insurance homes run. */
    static MainActivity home(Fragment fragment) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commitNow();
        return main;
    }

    /** Quotes the user's car on the quote screen (the plate lookup fills the rest) and returns the cover screen it opens. */
    static InsuranceQueryCostActivity quote(User user) {
        InsuranceQuoteActivity quote = Robolectric.buildActivity(InsuranceQuoteActivity.class).setup().get();
        TestSupport.waitFor(() -> ((TextView) quote.findViewById(R.id.tv_city)).length() > 0);
        ((EditText) quote.findViewById(R.id.et_plate_no)).setText(user.carnumber.substring(1));
        TestSupport.waitFor(() -> ((EditText) quote.findViewById(R.id.et_owner_name)).length() > 0);
        quote.findViewById(R.id.tv_quote).performClick();
        TestSupport.waitFor(() -> shadowOf(quote).peekNextStartedActivity() != null);
        return next(quote, InsuranceQueryCostActivity.class);
    }

    /** Asks the cover screen for the premium and returns the result screen it opens. */
    static CalculationResultActivity priced(InsuranceQueryCostActivity cost) {
        cost.findViewById(R.id.tv_get).performClick();
        TestSupport.waitFor(() -> shadowOf(cost).peekNextStartedActivity() != null);
        return next(cost, CalculationResultActivity.class);
    }

    /** Whether the dialog shown last shows this text. */
    static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && text(dialog.getWindow().getDecorView(), text) != null;
    }

    /** Taps the item of the open sheet or dialog that shows this text. */
    static void pick(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = text(dialog.getWindow().getDecorView(), item);
        if (view == null) {
            throw new AssertionError("no \"" + item + "\" in the open dialog");
        }
        view.performClick();
        TestSupport.waitFor(() -> true);
    }
}
