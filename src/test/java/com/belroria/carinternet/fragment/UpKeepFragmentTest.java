package com.belroria.carinternet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.AddUpKeepActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.activity.SetMileageActivity;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.dao.CarInfoDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import stubserver.AccountRoutes;
import stubserver.TripRoutes;

@RunWith(RobolectricTestRunner.class)
public class UpKeepFragmentTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void addedMaintenanceWithPhotoIsSavedAndListed() throws Exception {
        User user = TestSupport.signIn("京T60001", "OBDT6001");
        AccountRoutes.car(user.userid).put("current_mileage", "12000");
        TripRoutes.MAINTENANCE.computeIfAbsent(user.userid, k -> new java.util.concurrent.CopyOnWriteArrayList<>())
                .add(new JSONObject().put("id", 1).put("datetime", System.currentTimeMillis() / 1000 - 86400 * 200)
                        .put("mileage", "10000").put("next_mileage", "15000").put("next_time", 0).put("money", "300")
                        .put("type", "0").put("items", "1").put("remark", "").put("images", ""));
        MainActivity main = Tabs.main();
        TestSupport.waitFor(() -> CarInfoDao.getCarInfo() != null);
        Tabs.menu(main, R.id.rl_upkeep);
        ListView list = main.findViewById(R.id.lv_upkeep);
        View header = list.getAdapter().getView(1, null, list);
        assertEquals("12000", text(header, R.id.tv_current_mileage));
        assertEquals("3000.0", text(header, R.id.tv_next_Upkeep));

        main.findViewById(R.id.iv_right_menu).performClick();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        AddUpKeepActivity screen = Robolectric.buildActivity(AddUpKeepActivity.class, add.intent).setup().get();
        fillForm(screen);
        // a photo: the action sheet, the camera starts with no failure on a fresh install (no picture folder yet;
        // an earlier test of the run may leave one) and writes the file it was given
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileUtils.deleteQuietly(new File(Constant.PIC_IMAGE));
        screen.findViewById(R.id.iv_camera).performClick();
        Tabs.tap(screen, "拍照");
        assertNotEquals("照片创建失败", ShadowToast.getTextOfLatestToast());
        shoot(screen);

        screen.findViewById(R.id.tv_add).performClick();
        TestSupport.waitFor(screen::isFinishing);
        JSONObject saved = TripRoutes.MAINTENANCE.get(user.userid).get(1);
        assertEquals("15020", saved.getString("mileage"));
        assertEquals("3", saved.getString("items"));
        assertTrue(saved.getString("images").startsWith("http://t.service.example/files/"));
        shadowOf(main).receiveResult(add.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(2, list.getAdapter().getCount() - 3);
    }

    /** The camera the form started writes its picture to the file it was given and returns. */
    private static void shoot(AddUpKeepActivity screen) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** The maintenance form filled as the user does: item 3, 15020 km, next at 20000 km, 380 yuan, next time in 6 months. */
    private static void fillForm(AddUpKeepActivity screen) {
        GridView items = (GridView) ((ViewPager) screen.findViewById(R.id.viewpager)).getChildAt(0);
        items.performItemClick(null, 2, 2);
        ((EditText) screen.findViewById(R.id.tv_mileage_content)).setText("15020");
        ((EditText) screen.findViewById(R.id.tv_next_mileage_content)).setText("20000");
        ((EditText) screen.findViewById(R.id.tv_cost_content)).setText("380");
        screen.findViewById(R.id.rl_next_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 6);
        picker.updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRetakenPhotoReplacesTheOneInItsSlot() throws Exception {
        User user = TestSupport.signIn("京T60003", "OBDT6003");
        MainActivity main = Tabs.main();
        TestSupport.waitFor(() -> CarInfoDao.getCarInfo() != null);
        Tabs.menu(main, R.id.rl_upkeep);
        main.findViewById(R.id.iv_right_menu).performClick();
        AddUpKeepActivity screen = Robolectric.buildActivity(AddUpKeepActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        fillForm(screen);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the first slot is shot twice: the second shot replaces the first
        for (int shot = 0; shot < 2; shot++) {
            screen.findViewById(R.id.iv_camera).performClick();
            Tabs.tap(screen, "拍照");
            shoot(screen);
        }

        screen.findViewById(R.id.tv_add).performClick();
        TestSupport.waitFor(screen::isFinishing);
        String images = TripRoutes.MAINTENANCE.get(user.userid).get(0).getString("images");
        assertTrue(images.startsWith("http://t.service.example/files/"));
        assertEquals(images, 1, images.split(";").length);
    }

    @Test
    public void setMileageResultShowsInTheHeader() throws Exception {
        TestSupport.signIn("京T60002", "OBDT6002");
        MainActivity main = Tabs.main();
        TestSupport.waitFor(() -> CarInfoDao.getCarInfo() != null);
        Tabs.menu(main, R.id.rl_upkeep);
        ListView list = main.findViewById(R.id.lv_upkeep);
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_setMile).performClick();
        Intent set = shadowOf(main).getNextStartedActivity();
        SetMileageActivity screen = Robolectric.buildActivity(SetMileageActivity.class, set).setup().get();
        ((EditText) screen.findViewById(R.id.et_mileage)).setText("15500");
        screen.findViewById(R.id.tv_preserve).performClick();
        TestSupport.waitFor(screen::isFinishing);
        shadowOf(main).receiveResult(set, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("15500", text(list.getAdapter().getView(1, null, list), R.id.tv_current_mileage));
    }
}
