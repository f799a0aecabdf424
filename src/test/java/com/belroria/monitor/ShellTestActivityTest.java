package com.belroria.monitor;

import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.monitor.activity.ShellTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellTestActivityTest {

    @Test
    public void boxAnswersShellCommand() throws Exception {
        TestSupport.signIn("京A10051", "OBDM0051");
        ShellTestActivity activity = Robolectric.buildActivity(ShellTestActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.tv_shellcmd)).setText(" echo 盒子在线 ");
        activity.findViewById(R.id.btn_send).performClick();
        TextView response = activity.findViewById(R.id.tv_response);
        TestSupport.waitFor(() -> "盒子在线".equals(response.getText().toString()));
    }
}
