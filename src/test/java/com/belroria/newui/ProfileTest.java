package com.belroria.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.newui.activiity.EditHeadActivity;
import com.belroria.newui.activiity.EditNickActivity;
import com.belroria.newui.activiity.EditSignActivity;
import com.belroria.newui.activiity.ProfileActivity;
import com.belroria.square.entity.SquareUserEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.AccountRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** The profile screen as MineFragment opens it, with the user's info as the user-info answer gives it. */
    private static ProfileActivity openProfile(User user) throws Exception {
        SquareUserEntity entity = SquareUserEntity.fromJSON(new JSONObject().put("uid", "" + user.userid)
                .put("nick", "老张").put("sign", "").put("sex", "男"));
        return Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("entity", entity)).setup().get();
    }

    /** Runs the screen the profile started for a result (as built by act) and hands its result back. */
    private static <T extends Activity> T edit(ProfileActivity profile, Class<T> type, java.util.function.Consumer<T> act) {
        Intent request = NewUiSupport.nextScreen(profile);
        assertEquals(type.getName(), request.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, request).setup().get();
        act.accept(screen);
        TestSupport.waitFor(screen::isFinishing);
        shadowOf(profile).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    @Test
    public void editNickAndSignShowOnProfile() throws Exception {
        User user = TestSupport.signIn("京A20021", "OBDN0021");
        ProfileActivity profile = openProfile(user);
        profile.findViewById(R.id.rl_nick).performClick();
        edit(profile, EditNickActivity.class, nick -> {
            ((EditText) nick.findViewById(R.id.edit_content)).setText("老王");
            nick.findViewById(R.id.tv_save).performClick();
        });
        profile.findViewById(R.id.rl_signature).performClick();
        edit(profile, EditSignActivity.class, sign -> {
            ((EditText) sign.findViewById(R.id.edit_sign)).setText("周末自驾去");
            sign.findViewById(R.id.tv_save).performClick();
        });
        assertEquals("老王", ((TextView) profile.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("周末自驾去", ((TextView) profile.findViewById(R.id.tv_signature)).getText().toString());
        JSONObject kept = AccountRoutes.USERS.get(user.userid);
        assertEquals("老王", kept.getString("nick"));
        assertEquals("周末自驾去", kept.getString("sign"));
        assertTrue(ProfileActivity.is_change);
    }

    @Test
    public void signOver30CharactersIsRefused() throws Exception {
        User user = TestSupport.signIn("京A20022", "OBDN0022");
        ProfileActivity profile = openProfile(user);
        profile.findViewById(R.id.rl_signature).performClick();
        EditSignActivity sign = Robolectric.buildActivity(EditSignActivity.class, NewUiSupport.nextScreen(profile)).setup().get();
        ((EditText) sign.findViewById(R.id.edit_sign)).setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        sign.findViewById(R.id.tv_save).performClick();
        assertEquals("最多输入30个字", ShadowToast.getTextOfLatestToast());
        assertEquals(false, AccountRoutes.USERS.get(user.userid).has("sign"));
    }

    @Test
    public void newHeadFromCameraIsClippedAndUploaded() throws Exception {
        User user = TestSupport.signIn("京A20023", "OBDN0023");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProfileActivity profile = openProfile(user);
        profile.findViewById(R.id.rl_head).performClick();
        // a fresh install: no picture folder yet (an earlier test of the run may leave one), no failure on the first tap
        FileUtils.deleteQuietly(new File(Constant.PIC_IMAGE));
        profile.findViewById(R.id.ll_take_pic).performClick();
        assertNotEquals(profile.getString(R.string.square_photo_error), ShadowToast.getTextOfLatestToast());
        Intent camera = shadowOf(profile).getNextStartedActivity();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
            camera = shadowOf(profile).getNextStartedActivity();
        }
        // the camera writes its photo where it was asked to
        File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 60, 60));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        edit(profile, EditHeadActivity.class, head -> head.findViewById(R.id.tv_select).performClick());
        String head = AccountRoutes.USERS.get(user.userid).getString("head");
        assertNotNull(StubServer.get().files.get(head.substring(head.lastIndexOf('/') + 1)));
    }
}
