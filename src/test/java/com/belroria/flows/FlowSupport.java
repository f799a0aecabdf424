package com.belroria.flows;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;
import com.belroria.flows.activiity.FlowPackageActivity;
import com.belroria.flows.activiity.OrderInfoActivity;

import org.robolectric.Robolectric;

import stubserver.FlowRoutes;

/** What the flow tests share: a signed-in user (with or without a box) and an order for a package. */
final class FlowSupport {

    private static int next;

    private FlowSupport() {
    }

    /** A signed-in user; with a box in the car the backend knows its official card. */
    static User user(boolean withBox) throws Exception {
        next++;
        return TestSupport.signIn("京B" + (10000 + next), withBox ? "OBD-F" + System.nanoTime() : "");
    }

    /** The iccid of the user's box card, as the backend has it. */
    static String card(User user) throws Exception {
        return FlowRoutes.cards(user.userid).get(0).getString("iccid");
    }

    /** Buys the first package for the card through the package list and the order screen; returns the order screen. */
    static OrderInfoActivity order(String iccid) {
        FlowPackageActivity packages = Robolectric.buildActivity(FlowPackageActivity.class, new Intent().putExtra("iccid", iccid)).setup().get();
        ListView rows = packages.findViewById(R.id.XListView);
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 3);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_buy).performClick();
        Intent order = shadowOf(packages).getNextStartedActivity();
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, order).setup().get();
        TestSupport.waitFor(() -> ((android.widget.TextView) info.findViewById(R.id.tv_orderId)).length() > 0);
        return info;
    }

    /** Clicks the first view under root that shows the text. */
    static void click(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                click(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
