package com.belroria.carinternet.activity;

import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.fragment.Tabs;

import org.json.JSONObject;
import org.junit.After;

import stubserver.DeviceRoutes;

/** The media tests leave the device as they found it: out of reach (the fixtures bring it online). */
public abstract class MediaTest {

    @After
    public void deviceLeaves() throws Exception {
        Tabs.offline();
        ObdEntity.fromJson(new JSONObject().put("result", "1"));
        ObdEntity.fromCameraChkconnect("");
        DeviceRoutes.reset();
    }
}
