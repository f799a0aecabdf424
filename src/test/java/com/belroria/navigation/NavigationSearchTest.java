package com.belroria.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.navigation.dao.NavAddressDao;
import com.belroria.navigation.entity.NavAddressEntity;
import com.belroria.navigation.ui.NavMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Searching a destination and the search history: the menu's navigation page, from typed text or history to the route map. */
@RunWith(RobolectricTestRunner.class)
public class NavigationSearchTest {

    private static MainActivity openNavigation() {
        NavFixtures.at(39.90, 116.40);
        MainActivity main = NavFixtures.main();
        main.findViewById(R.id.rl_navigation).performClick();
        NavFixtures.pass(1);
        return main;
    }

    @Test
    public void typedDestinationTipsAndSearchOpenTheRouteMap() throws Exception {
        NavFixtures.reset();
        MainActivity main = openNavigation();
        main.findViewById(R.id.iv_navsearch).performClick();
        assertEquals("请输入目的地...", ShadowToast.getTextOfLatestToast());

        AutoCompleteTextView field = main.findViewById(R.id.autotv_bourn);
        field.setText("天安门");
        NavFixtures.pass(1);
        assertEquals(10, field.getAdapter().getCount());
        field.getOnItemClickListener().onItemClick(null, null, 2, 2);
        NavFixtures.pass(1);

        Intent map = NavFixtures.started(NavMapActivity.class);
        NavAddressEntity bean = (NavAddressEntity) map.getSerializableExtra("bean");
        assertEquals("天安门2号", bean.getAddress());
        // the tip's city code ("129296": the 1-degree cell of the fix) placed it in that city
        assertEquals("129296", bean.getCityCode());
        assertEquals(39.5, Double.parseDouble(bean.getLatitude()), 0.25);
        assertTrue(NavAddressDao.isExistNavAddress("天安门2号"));
    }

    @Test
    public void historyRowsReopenTheirDestinationAndCanBeCleared() throws Exception {
        NavFixtures.reset();
        MainActivity main = openNavigation();
        AutoCompleteTextView field = main.findViewById(R.id.autotv_bourn);
        field.setText("西单");
        NavFixtures.pass(1);
        field.getOnItemClickListener().onItemClick(null, null, 1, 1);
        NavFixtures.pass(1);
        NavFixtures.started(NavMapActivity.class);
        field.setText("");
        ListView history = main.findViewById(R.id.lv_history);
        assertEquals(2, history.getAdapter().getCount());

        history.performItemClick(null, 0, 0);
        NavFixtures.pass(1);
        NavAddressEntity bean = (NavAddressEntity) NavFixtures.started(NavMapActivity.class).getSerializableExtra("bean");
        assertEquals("西单1号", bean.getAddress());
        assertNotNull(bean.getLatitude());

        history.getAdapter().getView(1, null, history).findViewById(R.id.rl_clear_listview).performClick();
        assertEquals(0, NavAddressDao.getNavAddressEntityListSortDesc().size());
    }
}
