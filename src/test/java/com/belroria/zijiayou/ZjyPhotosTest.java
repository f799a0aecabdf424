package com.belroria.zijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.CarInfoDao;
import com.belroria.carinternet.entity.User;
import com.belroria.zijiayou.activity.ActionAddActivity;
import com.belroria.zijiayou.activity.AddImagesActivity;
import com.belroria.zijiayou.activity.AlbumActivity;
import com.belroria.zijiayou.adapter.CalleryAdapter;
import com.belroria.zijiayou.dao.ActionPhotoDao;
import com.belroria.zijiayou.entity.ActionPhoto;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.SelfDriveRoutes;
import stubserver.StubServer;

/** Photos picked from the phone's album, dated and placed by EXIF, uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ZjyPhotosTest {

    @Test
    public void albumShowsTheFullestFolderAndPassesThePickedPhotoOn() throws Exception {
        ZjyFixtures.reset();
        User me = TestSupport.signIn("京A12345", "OBD0001");
        String id = ZjyFixtures.event(me.userid, "环湖自驾", -1, 2);
        ZjyFixtures.fetchMine(me.userid);
        File root = Environment.getExternalStorageDirectory();
        File first = ZjyFixtures.photo(new File(root, "DCIM/Camera"), "a.jpg", "2026:01:02 10:20:30", "39/1,54/1,0/1", "116/1,24/1,0/1");
        ZjyFixtures.media(first);
        ZjyFixtures.media(ZjyFixtures.photo(new File(root, "DCIM/Camera"), "b.jpg", "2026:01:02 11:00:00", "39/1,55/1,0/1", "116/1,25/1,0/1"));
        ZjyFixtures.media(ZjyFixtures.photo(new File(root, "Download"), "c.jpg", "2026:01:03 09:00:00", "40/1,0/1,0/1", "116/1,0/1,0/1"));

        ActionAddActivity form = ZjyFixtures.editForm(id);
        form.findViewById(R.id.iv_add_images).performClick();
        Intent intent = shadowOf(form).getNextStartedActivity();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        GridView grid = album.findViewById(R.id.gridGallery);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());

        album.findViewById(R.id.tv_complete).performClick();
        assertEquals("请选择您要添加的相片。", ShadowToast.getTextOfLatestToast());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgQueue).performClick();
        assertEquals("完成(1)", ((TextView) album.findViewById(R.id.tv_complete)).getText().toString());
        album.findViewById(R.id.tv_complete).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(AddImagesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("zjyid"));
        assertEquals(1, CalleryAdapter.mSelectedImage.size());
        assertEquals(first.getParent(), new File(CalleryAdapter.mSelectedImage.get(0)).getParent());
    }

    @Test
    public void pickedPhotoIsListedByItsShotTimeAndUploadedWithTimeAndPlace() throws Exception {
        ZjyFixtures.reset();
        User me = TestSupport.signIn("京A12345", "OBD0001");
        ZjyFixtures.travels();
        TestSupport.waitFor(() -> CarInfoDao.getCarInfo() != null);
        String id = ZjyFixtures.event(me.userid, "环湖自驾", -1, 2);
        ZjyFixtures.fetchMine(me.userid);
        File shot = ZjyFixtures.photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "a.jpg",
                "2026:01:02 10:20:30", "39/1,54/1,0/1", "116/1,24/1,0/1");
        ActionAddActivity form = ZjyFixtures.editForm(id);
        ActivityController<AddImagesActivity> visit = ZjyFixtures.pick(form, shot);
        AddImagesActivity photos = visit.get();
        se.emilsjolander.stickylistheaders.StickyListHeadersListView list = photos.findViewById(R.id.list_added_images);
        assertEquals(1, list.getAdapter().getCount());

        photos.findViewById(R.id.iv_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TestSupport.waitFor(() -> ActionPhotoDao.getActionPhotoListSort(id).size() == 1);
        JSONObject uploaded = SelfDriveRoutes.PHOTOS.get(Integer.parseInt(id)).get(0);
        assertEquals("2026-01-02 10:20:30", uploaded.getString("time"));
        assertEquals(39.9, Double.parseDouble(uploaded.getString("gps").split(",")[0]), 1e-6);
        assertEquals(116.4, Double.parseDouble(uploaded.getString("gps").split(",")[1]), 1e-6);
        Thread.sleep(300); // the user looks at the uploaded photo a moment, then leaves
        ZjyFixtures.leave(visit);

        // opened again in the same process: a photo the user does not save is not sent (each photo in a
        // folder of its own that the album, on a tie, shows first: the lowest path)
        File root = Environment.getExternalStorageDirectory();
        visit = ZjyFixtures.pick(form, ZjyFixtures.photo(new File(root, "Bluetooth"), "b.jpg", "2026:01:02 11:00:00", "39/1,55/1,0/1", "116/1,25/1,0/1"));
        visit.get().findViewById(R.id.iv_back).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(visit.get().isFinishing());
        visit.pause().stop().destroy();
        // and once more: the next photo goes once the user saves it
        visit = ZjyFixtures.pick(form, ZjyFixtures.photo(new File(root, "Backup"), "c.jpg", "2026:01:02 12:00:00", "39/1,56/1,0/1", "116/1,26/1,0/1"));
        visit.get().findViewById(R.id.iv_back).performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ActionPhotoDao.getActionPhotoListSort(id).size() == 2);
        assertEquals(2, SelfDriveRoutes.PHOTOS.get(Integer.parseInt(id)).size());
        assertEquals("2026-01-02 12:00:00", SelfDriveRoutes.PHOTOS.get(Integer.parseInt(id)).get(1).getString("time"));
        ZjyFixtures.leave(visit);
        // and on a slow network (the upload's reply held back until after 取消): the upload under way
        // finishes, so the phone lists as added the photo the server keeps
        StubServer server = TestSupport.server();
        StubServer.Route upload = server.routes("/upload/20").get("");
        CountDownLatch network = new CountDownLatch(1);
        server.route("/upload/20", request -> {
            Object reply = upload.handle(request);
            network.await();
            return reply;
        });
        // (two photos picked: 取消 comes while the first is under way, the second not yet sent)
        File alarms = new File(root, "Alarms");
        ZjyFixtures.media(ZjyFixtures.photo(alarms, "d.jpg", "2026:01:02 13:00:00", "39/1,57/1,0/1", "116/1,27/1,0/1"));
        ZjyFixtures.media(ZjyFixtures.photo(alarms, "e.jpg", "2026:01:02 14:00:00", "39/1,58/1,0/1", "116/1,28/1,0/1"));
        form.findViewById(R.id.iv_add_images).performClick();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        GridView grid = album.findViewById(R.id.gridGallery);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgQueue).performClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgQueue).performClick();
        album.findViewById(R.id.tv_complete).performClick();
        visit = Robolectric.buildActivity(AddImagesActivity.class, shadowOf(album).getNextStartedActivity()).setup();
        visit.get().findViewById(R.id.iv_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> SelfDriveRoutes.PHOTOS.get(Integer.parseInt(id)).size() == 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.uploadimgdialog_neg).performClick();
        network.countDown();
        server.route("/upload/20", upload);
        TestSupport.waitFor(() -> ActionPhotoDao.getActionPhotoListSort(id).size() == 3);
        // then the user saves the rest (back → 确定): phone and server hold the same photos, each once
        visit.get().findViewById(R.id.iv_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ActionPhotoDao.getActionPhotoListSort(id).size() == 4);
        Thread.sleep(1000); // the user looks at the list a moment, then leaves
        ZjyFixtures.leave(visit);
        List<String> sent = new ArrayList<>(), kept = new ArrayList<>();
        for (JSONObject photo : SelfDriveRoutes.PHOTOS.get(Integer.parseInt(id))) sent.add(photo.getString("time"));
        for (ActionPhoto photo : ActionPhotoDao.getActionPhotoListSort(id)) kept.add(0, photo.time);
        assertEquals(Arrays.asList("2026-01-02 10:20:30", "2026-01-02 12:00:00", "2026-01-02 13:00:00", "2026-01-02 14:00:00"), sent);
        assertEquals(sent, kept);
    }
}
