package com.belroria.zijiayou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;
import com.belroria.zijiayou.activity.ActionAddActivity;
import com.belroria.zijiayou.activity.ActionManageActivity;
import com.belroria.zijiayou.dao.CreateActionDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import stubserver.SelfDriveRoutes;
import stubserver.StubServer;

/** Creating and editing an event: a new event with a cover from the manage screen's add button, then edited. */
@RunWith(RobolectricTestRunner.class)
public class ZjyCreateEditTest {

    /** Picks a date and a time with the form's own pickers. */
    private static void pick(ActionAddActivity form, int dateView, int timeView, Calendar at) {
        form.findViewById(dateView).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        form.findViewById(timeView).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void city(ActionAddActivity form, int view) {
        form.findViewById(view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newEventIsSavedListedAndEdited() throws Exception {
        ZjyFixtures.reset();
        User me = TestSupport.signIn("京A12345", "OBD0001");
        ActionManageActivity manage = Robolectric.buildActivity(ActionManageActivity.class).setup().get();
        manage.findViewById(R.id.action_manage).performClick();
        Intent add = shadowOf(manage).getNextStartedActivity();
        ActionAddActivity form = Robolectric.buildActivity(ActionAddActivity.class, add).setup().get();

        form.findViewById(R.id.tv_save_info).performClick();
        assertEquals("活动名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_action_name)).setText("周末去海边");
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 2);
        start.set(Calendar.HOUR_OF_DAY, 8);
        start.set(Calendar.MINUTE, 30);
        pick(form, R.id.tv_action_start_date, R.id.tv_action_start_time, start);
        start.add(Calendar.DAY_OF_MONTH, 1);
        pick(form, R.id.tv_action_end_date, R.id.tv_action_end_time, start);
        city(form, R.id.tv_action_spoint);
        city(form, R.id.tv_action_destination);
        ((EditText) form.findViewById(R.id.et_action_intro)).setText("看日出");
        form.findViewById(R.id.iv_add_cover).performClick();
        File cover = ZjyFixtures.photo(new File(Environment.getExternalStorageDirectory(), "DCIM"), "cover.jpg", "2026:01:02 10:20:30", "39/1,54/1,0/1", "116/1,24/1,0/1");
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(ZjyFixtures.media(cover)));
        TestSupport.waitFor(() -> ActionAddActivity.uploadUrl != null);
        // the cover's upload answers after the list has the new event (as when the form's result comes before the network's)
        StubServer server = TestSupport.server();
        String path = new java.net.URL(ActionAddActivity.uploadUrl).getPath();
        StubServer.Route upload = server.routes(path).get("");
        CountDownLatch network = new CountDownLatch(1);
        server.route(path, request -> {
            Object reply = upload.handle(request);
            network.await();
            return reply;
        });
        org.robolectric.util.ReflectionHelpers.setField(form, "clickTime", 0L); // the form takes no save within 2 s of the last one
        form.findViewById(R.id.tv_save_info).performClick();
        TestSupport.waitFor(form::isFinishing);

        String id = shadowOf(form).getResultIntent().getStringExtra("zjyid");
        assertEquals("周末去海边", SelfDriveRoutes.EVENTS.get(Integer.parseInt(id)).getString("name"));
        assertEquals("北京市", SelfDriveRoutes.EVENTS.get(Integer.parseInt(id)).getString("destination"));
        shadowOf(manage).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        network.countDown();
        server.route(path, upload);
        ListView mine = ZjyFixtures.list(manage.getWindow().getDecorView(), R.id.list_action_mine);
        assertEquals(Arrays.asList("周末去海边"), ZjyFixtures.names(mine));
        // the picked cover is uploaded once the event exists, and its address kept with the event
        TestSupport.waitFor(() -> "上传活动封面成功。".equals(ShadowToast.getTextOfLatestToast()));
        String thumb = SelfDriveRoutes.EVENTS.get(Integer.parseInt(id)).getString("thumb");
        assertEquals(thumb, CreateActionDao.getMyActionById("" + me.userid, id).thumb);

        mine.getAdapter().getView(1, null, mine).findViewById(R.id.tv_action_edit).performClick();
        ActivityController<ActionAddActivity> edit = Robolectric.buildActivity(ActionAddActivity.class, shadowOf(manage).getNextStartedActivity()).setup();
        EditText name = edit.get().findViewById(R.id.et_action_name);
        assertEquals("周末去海边", name.getText().toString());
        name.setText("周末去海边看日出");
        edit.get().findViewById(R.id.tv_save_info).performClick();
        TestSupport.waitFor(() -> "修改活动操作成功。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("周末去海边看日出", SelfDriveRoutes.EVENTS.get(Integer.parseInt(id)).getString("name"));
        assertEquals("周末去海边看日出", CreateActionDao.getMyActionById("" + me.userid, id).name);
    }
}
