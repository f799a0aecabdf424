package com.belroria.insurance.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;
import com.belroria.insurance.activity.InsuranceAddressSelectActivity;
import com.belroria.insurance.activity.InsurancePicActivity;
import com.belroria.insurance.activity.PromotionActivity;
import com.belroria.insurance.activity.PromotionAddStoreActivity;
import com.belroria.insurance.activity.PromotionBaseInfoActivity;
import com.belroria.insurance.activity.PromotionQrCodeActivity;
import com.belroria.insurance.activity.PublishImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.WalletRoutes;

/** The promotion store (apply with the address and two photos, then its details) and the photo wall. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    @Test
    public void storeAppliedWithAddressAndPhotosShowsItsDetails() throws Exception {
        User me = Wallet.me();
        PromotionActivity promotion = Wallet.start(PromotionActivity.class, new Intent());
        promotion.findViewById(R.id.iv_store).performClick();
        TestSupport.waitFor(() -> shadowOf(promotion).peekNextStartedActivity() != null);
        Wallet.next(promotion, PromotionQrCodeActivity.class);

        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        PromotionAddStoreActivity store = Wallet.start(PromotionAddStoreActivity.class, new Intent().putExtra("cid", 8001));
        ((EditText) store.findViewById(R.id.et_name)).setText("李四");
        ((EditText) store.findViewById(R.id.et_phone)).setText("13912345678");
        ((EditText) store.findViewById(R.id.et_store_name)).setText("四季汽修");
        store.findViewById(R.id.tv_submit).performClick();
        assertEquals(store.getString(R.string.promotion_baseinfo_empty_store_site), ShadowToast.getTextOfLatestToast());
        store.findViewById(R.id.iv_arrow).performClick();
        Intent pick = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(InsuranceAddressSelectActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(store).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("title", "西单大悦城").putExtra("address", "北京市西城区西单北大街131号"));
        // a fresh install: no picture folder yet (an earlier test of the run may leave one)
        com.belroria.carinternet.utils.FileUtils.deleteQuietly(new File(com.belroria.carinternet.constant.Constant.PIC_IMAGE));
        photo(store, R.id.ll_transfer, "front");
        photo(store, R.id.ll_transfer_promotion, "promotion");
        store.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitFor(store::isFinishing);
        assertEquals(store.getString(R.string.promotion_baseinfo_apply_success), ShadowToast.getTextOfLatestToast());

        PromotionBaseInfoActivity info = Wallet.start(PromotionBaseInfoActivity.class, Wallet.next(store, PromotionBaseInfoActivity.class));
        TestSupport.waitFor(() -> "四季汽修".equals(Wallet.text(info, R.id.tv_store_name)));
        assertEquals("8001", Wallet.text(info, R.id.tv_store_num));
        assertEquals("西单大悦城", Wallet.text(info, R.id.tv_store_site));
        assertEquals(2, WalletRoutes.STORES.get(me.userid).getJSONArray("file").length());
        while (shadowOf(promotion).getNextStartedActivity() != null) {
            // the camera's, started for a result
        }
        promotion.findViewById(R.id.iv_store).performClick();
        TestSupport.waitFor(() -> shadowOf(promotion).peekNextStartedActivity() != null);
        Wallet.next(promotion, PromotionBaseInfoActivity.class);
    }

    @Test
    public void postedPhotoShowsOnTheWallAndCanBeDeleted() throws Exception {
        User me = Wallet.me();
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "wall.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("jpeg wall".getBytes());
        }
        PublishImageActivity publish = Wallet.start(PublishImageActivity.class, new Intent().putExtra(PublishImageActivity.FILE_PATH, file.getPath()));
        TestSupport.waitFor(() -> publish.findViewById(R.id.iv_success).getVisibility() == View.VISIBLE);
        JSONObject posted = WalletRoutes.PHOTOS.get(me.userid).get(0);

        publish.findViewById(R.id.photo_albums).performClick();
        InsurancePicActivity wall = Wallet.start(InsurancePicActivity.class, Wallet.next(publish, InsurancePicActivity.class));
        TestSupport.waitFor(() -> TestSupport.field(wall, "listImage") != null);
        List<?> photos = (List<?>) TestSupport.field(wall, "listImage");
        assertEquals(1, photos.size());
        assertEquals(posted.getString("url"), ((com.belroria.insurance.entity.InsurancePicEntity) photos.get(0)).url);
        wall.onItemLongClick(null, null, 0, 0);
        wall.findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(photos.isEmpty());
        assertTrue(WalletRoutes.PHOTOS.get(me.userid).isEmpty());
    }

    /** Takes a photo for the tile: the camera starts without a failure (the first time with no picture folder yet) and writes into the file the screen named. */
    private static void photo(PromotionAddStoreActivity store, int tile, String content) throws Exception {
        store.findViewById(tile).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_take_pic).performClick();
        assertNotEquals(store.getString(R.string.square_photo_error), ShadowToast.getTextOfLatestToast());
        Intent camera = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(("jpeg " + content).getBytes());
        }
        shadowOf(store).receiveResult(camera, Activity.RESULT_OK, null);
    }
}
