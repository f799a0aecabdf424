package com.belroria.insuranceclaims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.amap.api.services.core.PoiItem;
import com.belroria.carinternet.TestSupport;
import com.belroria.insurance.entity.PictureTypeEntity;
import com.belroria.insuranceclaims.activity.ClaimsCaptureOverActivity;
import com.belroria.insuranceclaims.activity.ClaimsPhotoAlbumActivity;
import com.belroria.insuranceclaims.activity.HistoryClaimsActivity;
import com.belroria.insuranceclaims.activity.SelectSiteActivity;
import com.belroria.insuranceclaims.activity.ShowLargerPictureActivity;
import com.belroria.insuranceclaims.activity.TakePicBfClaimsActivity;
import com.belroria.insuranceclaims.activity.TakePictureActivity;
import com.belroria.insuranceclaims.activity.TakePictureSingleActivity;
import com.belroria.insuranceclaims.dao.ClamisDao;
import org.robolectric.shadows.ShadowDialog;
import stubserver.ClaimsRoutes;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.entity.User;
import com.belroria.insuranceclaims.activity.AddClaimsActivity;
import com.belroria.insuranceclaims.activity.ClaimsPicUploadActivity;
import com.belroria.insuranceclaims.dao.PictureTypeEntityDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Filing a claim: the report form, the place, the photos and their upload. */
@RunWith(RobolectricTestRunner.class)
public class ClaimsFilingTest {

    @Test
    public void reportChecksPlatePhoneAndConfirmationThenFilesTheCase() throws Exception {
        User user = ClaimsSupport.userAtScene();
        AddClaimsActivity report = ClaimsSupport.report();
        EditText plate = report.findViewById(R.id.et_plate);
        EditText phone = report.findViewById(R.id.et_phone);
        assertEquals(ClaimsSupport.PLATE, plate.getText().toString());
        assertEquals(Deeper.curAddress, ((TextView) report.findViewById(R.id.tv_site)).getText().toString());

        plate.setText("");
        report.findViewById(R.id.tv_confirm).performClick();
        assertEquals(report.getString(R.string.claims_check_plate), ShadowToast.getTextOfLatestToast());
        plate.setText("沪B54321");
        phone.setText("12345");
        report.findViewById(R.id.tv_confirm).performClick();
        assertEquals(report.getString(R.string.claims_check_phone), ShadowToast.getTextOfLatestToast());
        phone.setText(user.mobile);
        report.findViewById(R.id.tv_confirm).performClick();
        assertEquals(report.getString(R.string.claims_confirm_info), ShadowToast.getTextOfLatestToast());

        // a date over a month away is refused; the time then goes with today's date
        report.findViewById(R.id.tv_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar away = Calendar.getInstance();
        away.add(Calendar.MONTH, -2);
        date.updateDate(away.get(Calendar.YEAR), away.get(Calendar.MONTH), away.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "请您选择一个月内的日期。".equals(ShadowToast.getTextOfLatestToast()));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(LocalDate.now() + " 09:05", ((TextView) report.findViewById(R.id.tv_time)).getText().toString());

        report.findViewById(R.id.check).performClick();
        report.findViewById(R.id.tv_confirm).performClick();
        TestSupport.waitFor(report::isFinishing);
        assertEquals(ClaimsPicUploadActivity.class.getName(), ClaimsSupport.next(report));
        JSONObject filed = ClaimsSupport.filedCase();
        assertEquals("沪B54321", filed.getString("plate"));
        assertEquals(Deeper.curAddress, filed.getString("addr"));
        assertEquals(2, filed.getInt("st"));
        assertTrue(filed.getString("time").startsWith(LocalDate.now() + " 09:05"));
        assertEquals(user.userid, filed.getInt("userid"));
    }

    @Test
    public void captureFillsEachTileFromTheCameraThenGoesOnToTheReport() throws Exception {
        ClaimsSupport.userAtScene();
        TakePicBfClaimsActivity capture = Robolectric.buildActivity(TakePicBfClaimsActivity.class).setup().get();
        capture.findViewById(R.id.tv_next).performClick();
        Intent guided = shadowOf(capture).getNextStartedActivity();
        assertEquals(TakePictureActivity.class.getName(), guided.getComponent().getClassName());
        assertEquals(1003, guided.getIntExtra("type", 0));

        RecyclerView tiles = capture.findViewById(R.id.recycler);
        int required = tiles.getAdapter().getItemCount() - 1;
        for (int i = 0; i < required; i++) {
            capture.onItemClick(i);
            ClaimsSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), capture.getString(R.string.img_from_camera));
            Intent camera = shadowOf(capture).getNextStartedActivity();
            assertEquals(TakePictureSingleActivity.class.getName(), camera.getComponent().getClassName());
            shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", ClaimsSupport.photo("tile" + i)));
        }
        capture.findViewById(R.id.tv_next).performClick();
        Intent report = shadowOf(capture).getNextStartedActivity();
        assertEquals(AddClaimsActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(0, report.getIntExtra("st", -1));
        assertEquals(required, PictureTypeEntityDao.getPictureTypeEntityListTem().size());
    }

    @Test
    public void guidedCameraShootsTheChosenTypeSkipsAcceptedOnesAndReturnsThePictures() throws Exception {
        ClaimsSupport.userAtScene();
        ClaimsSupport.fileClaim();
        uploadAll();
        TakePictureActivity camera = Robolectric.buildActivity(TakePictureActivity.class).setup().get();
        TestSupport.waitFor(() -> PictureTypeEntity.completePicList.size() == 2);
        ListView types = camera.findViewById(R.id.list_mode);
        shadowOf(types).performItemClick(2);
        camera.findViewById(R.id.tv_takePic).performClick();
        camera.findViewById(R.id.tv_determine).performClick();
        ArrayList<PictureTypeEntity> shot = (ArrayList<PictureTypeEntity>) shadowOf(camera).getResultIntent().getSerializableExtra("pic");
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(1, shot.size());
        assertEquals(13, shot.get(0).getType());
        assertTrue(new File(shot.get(0).getLastPic()).length() > 0);
    }

    @Test
    public void sitePickerOffersTheLocatedPlaceAndItsSurroundings() throws Exception {
        ClaimsSupport.userAtScene();
        SelectSiteActivity site = Robolectric.buildActivity(SelectSiteActivity.class).setup().get();
        ListView places = site.findViewById(R.id.listview);
        TestSupport.waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
        shadowOf(places).performItemClick(0);
        assertEquals(1, shadowOf(site).getResultCode());
        Intent picked = shadowOf(site).getResultIntent();
        assertTrue(picked.getStringExtra("site").contains(((PoiItem) places.getAdapter().getItem(0)).getSnippet().substring(0, 2)));
        assertTrue(picked.getStringExtra("gps").startsWith("39.9087,"));
    }

    @Test
    public void uploadSendsEachPhotoAsTheUserAndEndsOnTheDoneScreen() throws Exception {
        ClaimsSupport.userAtScene();
        ClaimsSupport.fileClaim();
        ClaimsPicUploadActivity upload = uploadAll();
        assertEquals(ClaimsCaptureOverActivity.class.getName(), ClaimsSupport.next(upload));
        assertEquals("[0, 1]", ClaimsRoutes.PHOTOS.get(ClamisDao.getClaimsEntity().getCaseid()).toString());
        assertEquals(2, ClaimsSupport.filedCase().getInt("status"));
    }

    @Test
    public void captureDoneClosesOntoTheHistory() throws Exception {
        ClaimsSupport.userAtScene();
        ClaimsCaptureOverActivity done = Robolectric.buildActivity(ClaimsCaptureOverActivity.class).setup().get();
        done.findViewById(R.id.ll_close).performClick();
        assertEquals(HistoryClaimsActivity.class.getName(), ClaimsSupport.next(done));
        assertTrue(done.isFinishing());
    }

    @Test
    public void albumShowsUploadedAndFailedPhotosAndRetriesAFailedOne() throws Exception {
        ClaimsSupport.userAtScene();
        ClaimsSupport.fileClaim();
        List<PictureTypeEntity> photos = PictureTypeEntityDao.getPictureTypeEntityList(ClaimsSupport.PLATE);
        File lost = new File(photos.get(1).getPicPath());
        byte[] kept = java.nio.file.Files.readAllBytes(lost.toPath());
        lost.delete();
        ClaimsPicUploadActivity upload = Robolectric.buildActivity(ClaimsPicUploadActivity.class).setup().get();
        TestSupport.waitFor(() -> upload.findViewById(R.id.tv_upload).getVisibility() == View.VISIBLE);
        assertEquals("第2张上传失败", ShadowToast.getTextOfLatestToast());

        java.nio.file.Files.write(lost.toPath(), kept);
        ClaimsPhotoAlbumActivity album = Robolectric.buildActivity(ClaimsPhotoAlbumActivity.class).setup().get();
        RecyclerView grid = album.findViewById(R.id.recycler);
        assertEquals(2, grid.getAdapter().getItemCount());
        album.onItemClick(1);
        TestSupport.waitFor(() -> PictureTypeEntityDao.getSuccessListByCaseId(ClamisDao.getClaimsEntity().getCaseid()).size() == 2);
        assertEquals(2, ClaimsRoutes.PHOTOS.get(ClamisDao.getClaimsEntity().getCaseid()).size());
        album.onItemClick(0);
        assertEquals(ShowLargerPictureActivity.class.getName(), ClaimsSupport.next(album));
    }

    @Test
    public void pictureViewerDeletesAPictureAndHandsBackTheRest() throws Exception {
        ClaimsSupport.userAtScene();
        ArrayList<String> paths = new ArrayList<>(java.util.Arrays.asList(ClaimsSupport.photo("a"), ClaimsSupport.photo("b")));
        ArrayList<PictureTypeEntity> types = new ArrayList<>();
        types.add(new PictureTypeEntity(1, new ArrayList<>(paths)));
        ShowLargerPictureActivity viewer = Robolectric.buildActivity(ShowLargerPictureActivity.class, new Intent()
                .putExtra("type", "TAKE_PIC").putExtra("position", 1).putExtra("path", paths).putExtra("data", types)).setup().get();
        assertEquals("2 / 2", ((TextView) viewer.findViewById(R.id.tv_pageNum)).getText().toString());
        viewer.findViewById(R.id.tv_del).performClick();
        viewer.findViewById(R.id.tv_confirm).performClick();
        assertEquals(1, shadowOf(viewer).getResultCode());
        assertEquals(java.util.Collections.singletonList(paths.get(0)), shadowOf(viewer).getResultIntent().getStringArrayListExtra("data"));
    }

    /** Opens the upload screen for the case just filed and waits until it has sent every photo. */
    static ClaimsPicUploadActivity uploadAll() {
        ClaimsPicUploadActivity upload = Robolectric.buildActivity(ClaimsPicUploadActivity.class).setup().get();
        TestSupport.waitFor(upload::isFinishing);
        return upload;
    }
}
