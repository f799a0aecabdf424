package com.belroria.carinternet.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.DeviceRoutes;

@RunWith(RobolectricTestRunner.class)
public class DiagnoseFragmentTest {

    @After
    public void offline() {
        Tabs.offline();
    }

    /** The first launch opens the diagnosis; "开始诊断" runs the six checks; returns each row's text. */
    private static List<String> diagnose() {
        MainActivity main = Tabs.launch();
        main.findViewById(R.id.tv_begin).performClick();
        TextView use = main.findViewById(R.id.tv_use);
        TestSupport.waitFor(() -> "开始使用".contentEquals(use.getText()));
        ListView rows = main.findViewById(R.id.listView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            texts.add(((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        }
        return texts;
    }

    @Test
    public void sixChecksPassInTheCar() throws Exception {
        TestSupport.signIn("京T30001", "OBDT3001");
        DeviceRoutes.box("OBDT3001");
        DeviceRoutes.drive(30, 39.9, 116.4);
        Tabs.carWifi();
        List<String> rows = diagnose();
        assertEquals("已连接上：\"belroria_car\"", rows.get(0));
        assertEquals("正常", rows.get(2));
        assertEquals("正常", rows.get(1));
        assertEquals("网络畅通", rows.get(3));
        assertEquals(true, rows.get(4).startsWith("正常(偏移量"));
        assertEquals("GPS工作正常！", rows.get(5));
    }

    @Test
    public void withoutABoxIdTheDiagnosisStillEnds() throws Exception {
        TestSupport.signIn("京T30002", "");
        DeviceRoutes.box("OBDT3002");
        Tabs.carWifi();
        List<String> rows = diagnose();
        assertEquals("无法连接上智能盒子", rows.get(1));
        assertEquals("无法获取摄像头列表", rows.get(2));
    }
}
