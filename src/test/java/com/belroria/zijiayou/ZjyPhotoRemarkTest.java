package com.belroria.zijiayou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.dao.CarInfoDao;
import com.belroria.carinternet.entity.User;
import com.belroria.zijiayou.activity.AddFeelingActivity;
import com.belroria.zijiayou.activity.AddImagesActivity;
import com.belroria.zijiayou.dao.ActionPhotoDao;
import com.belroria.zijiayou.entity.ActionPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import stubserver.SelfDriveRoutes;

/** A photo's remark saved (17), or its picture replaced before upload (18). */
@RunWith(RobolectricTestRunner.class)
public class ZjyPhotoRemarkTest {

    private static Intent feeling(String zjyid, ActionPhoto photo, boolean local) {
        return new Intent(RuntimeEnvironment.getApplication(), AddFeelingActivity.class).putExtra("zjyid", zjyid)
                .putExtra("imgid", photo.imgid).putExtra("thumb", photo.thumb).putExtra("time", photo.time)
                .putExtra("position", 0).putExtra("isLocal", local).putExtra("imagePath", photo.imagePath);
    }

    @Test
    public void remarkOfAnUploadedPhotoIsSavedAndALocalPhotoTakesANewPicture() throws Exception {
        ZjyFixtures.reset();
        User me = TestSupport.signIn("京A12345", "OBD0001");
        ZjyFixtures.travels();
        TestSupport.waitFor(() -> CarInfoDao.getCarInfo() != null);
        String id = ZjyFixtures.event(me.userid, "环湖自驾", -1, 2);
        ZjyFixtures.fetchMine(me.userid);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // picked in the album and uploaded as the photo screen's back button does; the app stores the answer
        ActivityController<AddImagesActivity> visit = ZjyFixtures.pick(ZjyFixtures.editForm(id), ZjyFixtures.photo(dir, "a.jpg", "2026:01:02 10:20:30", "39/1,54/1,0/1", "116/1,24/1,0/1"));
        Activity photos = visit.get();
        photos.findViewById(R.id.iv_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ActionPhotoDao.getActionPhotoListSort(id).size() == 1);
        ActionPhoto photo = ActionPhotoDao.getActionPhotoListSort(id).get(0);

        Activity remark = Robolectric.buildActivity(AddFeelingActivity.class, feeling(id, photo, false)).setup().get();
        remark.findViewById(R.id.tv_add_feel).performClick();
        assertEquals("请添加照片的描述信息。", ShadowToast.getTextOfLatestToast());
        ((EditText) remark.findViewById(R.id.et_image_intro)).setText("湖边日落");
        remark.findViewById(R.id.tv_add_feel).performClick();
        TestSupport.waitFor(() -> "湖边日落".equals(ActionPhotoDao.getPhotoById(photo.imgid, id).remark));
        assertEquals(AddFeelingActivity.PHOTODESCRIP, shadowOf(remark).getResultCode());
        assertEquals("湖边日落", SelfDriveRoutes.PHOTOS.get(Integer.parseInt(id)).get(0).getString("remark"));

        Activity local = Robolectric.buildActivity(AddFeelingActivity.class, feeling(id, photo, true)).setup().get();
        local.findViewById(R.id.tv_change_image).performClick();
        Intent pick = shadowOf(local).getNextStartedActivity();
        File other = ZjyFixtures.photo(dir, "b.jpg", "2026:01:02 11:00:00", "39/1,55/1,0/1", "116/1,25/1,0/1");
        shadowOf(local).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ZjyFixtures.media(other)));
        ((EditText) local.findViewById(R.id.et_image_intro)).setText("换一张");
        local.findViewById(R.id.tv_add_feel).performClick();
        assertEquals(AddFeelingActivity.PHOTOCHANGED, shadowOf(local).getResultCode());
        assertEquals(other.getAbsolutePath(), shadowOf(local).getResultIntent().getStringExtra("imagePath"));
        // back on the photo screen, the user leaves it
        ZjyFixtures.leave(visit);
    }

    @Test
    public void aPhotoNotYetUploadedIsUploadedWithItsNewPicture() throws Exception {
        ZjyFixtures.reset();
        User me = TestSupport.signIn("京A12345", "OBD0001");
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File first = ZjyFixtures.photo(dir, "a.jpg", "2026:01:02 10:20:30", "39/1,54/1,0/1", "116/1,24/1,0/1");
        ZjyFixtures.travels();
        TestSupport.waitFor(() -> CarInfoDao.getCarInfo() != null);
        String id = ZjyFixtures.event(me.userid, "环湖自驾", -1, 2);
        ZjyFixtures.fetchMine(me.userid);
        ActivityController<AddImagesActivity> visit = ZjyFixtures.pick(ZjyFixtures.editForm(id), first);
        // the picked photo's row opens its page, where the user takes another picture for it
        StickyListHeadersListView list = visit.get().findViewById(R.id.list_added_images);
        list.getWrappedList().performItemClick(null, 0, 0);
        Intent open = shadowOf(visit.get()).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(AddFeelingActivity.class, open).setup().get();
        page.findViewById(R.id.tv_change_image).performClick();
        File other = ZjyFixtures.photo(dir, "b.jpg", "2026:01:02 11:00:00", "39/1,55/1,0/1", "116/1,25/1,0/1");
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(ZjyFixtures.media(other)));
        ((EditText) page.findViewById(R.id.et_image_intro)).setText("换一张");
        page.findViewById(R.id.tv_add_feel).performClick();
        shadowOf(visit.get()).receiveResult(open, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        visit.get().findViewById(R.id.iv_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ActionPhotoDao.getActionPhotoListSort(id).size() == 1);
        assertEquals(1, SelfDriveRoutes.PHOTOS.get(Integer.parseInt(id)).size());
        assertEquals("2026-01-02 11:00:00", SelfDriveRoutes.PHOTOS.get(Integer.parseInt(id)).get(0).getString("time"));
        ZjyFixtures.leave(visit);
    }
}
