package com.belroria.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;

import com.amap.api.services.core.PlaceNames;
import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.utils.SharedPreferencesUtils;
import com.belroria.navigation.entity.NavAddressEntity;
import com.belroria.navigation.ui.EditNavAddressActivity;
import com.belroria.navigation.ui.NavMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Setting the home and company addresses, and the menu's commute times. */
@RunWith(RobolectricTestRunner.class)
public class NavHomeCompanyTest {

    /** Edits home or company from the navigation page, as its pencil buttons do, and hands the result back. */
    private static void edit(MainActivity main, int button, String typed, Integer tip) {
        main.findViewById(button).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        ActivityController<EditNavAddressActivity> edit = Robolectric.buildActivity(EditNavAddressActivity.class, request).setup();
        AutoCompleteTextView field = edit.get().findViewById(R.id.autotv_bourn);
        field.setText(typed);
        NavFixtures.pass(1);
        if (tip != null) {
            field.getOnItemClickListener().onItemClick(null, null, tip, tip);
        } else {
            edit.get().findViewById(R.id.iv_navsearch).performClick();
        }
        shadowOf(main).receiveResult(request, shadowOf(edit.get()).getResultCode(), shadowOf(edit.get()).getResultIntent());
    }

    @Test
    public void homeFromATipAndCompanyFromTypedTextAreKept() throws Exception {
        NavFixtures.reset();
        NavFixtures.at(39.90, 116.40);
        MainActivity main = NavFixtures.main();
        main.findViewById(R.id.rl_navigation).performClick();
        NavFixtures.pass(1);

        edit(main, R.id.iv_edithome, "望京", 1);
        edit(main, R.id.iv_editcompany, "国贸大厦", null);

        assertEquals("望京1号", NavFixtures.text(main.getWindow().getDecorView(), R.id.tv_home_result));
        assertEquals("国贸大厦", NavFixtures.text(main.getWindow().getDecorView(), R.id.tv_company_result));
        assertEquals("望京1号", main.getSharedPreferences("NavigationFragment", Context.MODE_PRIVATE).getString("home", ""));
    }

    @Test
    public void openingTheMenuShowsDriveTimesHomeAndToWorkAndTheHomeRowRoutesThere() throws Exception {
        NavFixtures.reset();
        NavFixtures.at(39.90, 116.40);
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = NavFixtures.main();
        // home and company set on the navigation page, which the menu opens (and closes itself)
        main.getSlidingMenu().toggle();
        main.findViewById(R.id.rl_navigation).performClick();
        NavFixtures.pass(1);
        edit(main, R.id.iv_edithome, "望京", null);
        edit(main, R.id.iv_editcompany, "中关村", null);
        main.getSlidingMenu().toggle();
        NavFixtures.pass(2);

        assertEquals(minutes(app, "望京"), NavFixtures.text(main.getWindow().getDecorView(), R.id.tv_home_time));
        assertEquals(minutes(app, "中关村"), NavFixtures.text(main.getWindow().getDecorView(), R.id.tv_company_time));

        main.findViewById(R.id.rl_nav_home).performClick();
        NavFixtures.pass(1);
        NavAddressEntity home = (NavAddressEntity) NavFixtures.started(NavMapActivity.class).getSerializableExtra("bean");
        assertEquals("望京", home.getAddress());
    }

    /** The drive time to a place as the menu shows it: where search places it in the phone's city, at 36 km/h. */
    private static String minutes(Context app, String place) {
        double[] p = PlaceNames.locate(app, place, (String) SharedPreferencesUtils.getParam(app, "current_citycode", ""), 0, 0.2);
        int min = Math.round((float) (PlaceNames.distance(39.90, 116.40, p[0], p[1]) / 10 / 60));
        return min >= 60 ? min / 60 + "小时" + (min % 60 == 0 ? "" : min % 60 + "分钟") : min + "分钟";
    }
}
