package com.belroria.insuranceclaims;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;
import com.belroria.insuranceclaims.activity.AddClaimsActivity;
import com.belroria.insuranceclaims.activity.HistoryClaimsActivity;
import com.belroria.insuranceclaims.activity.TakePicBfClaimsActivity;
import com.belroria.insuranceclaims.dao.ClamisDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ClaimsRoutes;

/** What the claims tests share: a signed-in user at a place, photos on the card, a filed case. */
final class ClaimsSupport {

    static final String PLATE = "京A12345";

    private ClaimsSupport() {
    }

    /** A signed-in user standing in Beijing; the claims hub is open, so the phone has located itself. */
    static User userAtScene() throws Exception {
        User user = TestSupport.signIn(PLATE, "OBD" + System.nanoTime());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Robolectric.buildActivity(HistoryClaimsActivity.class).setup();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9087);
        here.setLongitude(116.3975);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        TestSupport.waitFor(() -> Deeper.latLngLocation != null);
        return user;
    }

    /** A photo file on the phone (as the camera screens save them). */
    static String photo(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Insurance");
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("jpeg " + name).getBytes());
        }
        return file.getAbsolutePath();
    }

    /**
     * The capture screen's required tiles, each shot with the camera, in its "other" mode (the same
     * two tiles by day and by night); the report screen it then goes on to, opened with its intent.
     */
    static AddClaimsActivity report() throws Exception {
        TakePicBfClaimsActivity capture = Robolectric.buildActivity(TakePicBfClaimsActivity.class).setup().get();
        capture.findViewById(R.id.ll_other).performClick();
        for (int i = 0; i < 2; i++) {
            capture.onItemClick(i);
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), capture.getString(R.string.img_from_camera));
            Intent camera = shadowOf(capture).getNextStartedActivity();
            shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", photo("type" + i + "_" + System.nanoTime())));
        }
        capture.findViewById(R.id.tv_next).performClick();
        return Robolectric.buildActivity(AddClaimsActivity.class, shadowOf(capture).getNextStartedActivity()).setup().get();
    }

    /**
     * Files a claim through the report screen (plate, time and place prefilled, box ticked) and
     * returns the report screen (its start of the upload screen taken); the case is ClamisDao's.
     */
    static AddClaimsActivity fileClaim() throws Exception {
        AddClaimsActivity report = report();
        report.findViewById(R.id.check).performClick();
        report.findViewById(R.id.tv_confirm).performClick();
        TestSupport.waitFor(report::isFinishing);
        shadowOf(report).getNextStartedActivity();
        return report;
    }

    /** The stand-in's record of the case the app holds. */
    static org.json.JSONObject filedCase() {
        return ClaimsRoutes.CASES.get(ClamisDao.getClaimsEntity().getCaseid());
    }

    /** The next screen an activity started. */
    static String next(Activity activity) {
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() == null ? intent.toString() : intent.getComponent().getClassName();
    }

    /** Clicks the first view under root that shows the text. */
    static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
