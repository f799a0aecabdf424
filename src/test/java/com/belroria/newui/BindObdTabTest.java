package com.belroria.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.BindOBDActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.fragment.Tabs;
import com.belroria.newui.fragment.BindOBDFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindObdTabTest {

    private static void open(MainActivity main) {
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BindOBDFragment()).commitNow();
    }

    @Test
    public void firstVisitWithoutBoxGoesToBindingOnceThenOnTap() throws Exception {
        TestSupport.signIn("京A20071", "");
        MainActivity main = Tabs.main();
        NewUiSupport.nextScreen(main);
        open(main);
        assertEquals(BindOBDActivity.class.getName(), NewUiSupport.nextScreen(main).getComponent().getClassName());
        // the next visit does not redirect; the bind button does
        open(main);
        assertNull(NewUiSupport.nextScreen(main));
        main.findViewById(R.id.li_bindobd).performClick();
        assertEquals(BindOBDActivity.class.getName(), NewUiSupport.nextScreen(main).getComponent().getClassName());
    }
}
