package com.belroria.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.constant.Constant;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.square.activity.FriendActivity;
import com.belroria.square.activity.PublishActivity;
import com.belroria.square.entity.SquareHot;
import com.belroria.square.fragment.SquareFragment;
import com.belroria.square.protocol.InteractionProtocol;
import com.belroria.zijiayou.activity.GalleryActivity;
import com.belroria.zijiayou.entity.ActionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SquareTabsTest {

    /** The square attached to the MainActivity it casts its host to (nothing in the app attaches it). */
    private static SquareFragment square() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", false)).setup().get();
        SquareFragment square = new SquareFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, square).commitNow();
        return square;
    }

    private static void like(String postId) {
        final boolean[] done = {false};
        new InteractionProtocol("" + com.belroria.carinternet.dao.UserDao.getUser().userid, 2, 2, postId, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                done[0] = true;
            }
        }).execute();
        TestSupport.waitFor(() -> done[0]);
    }

    /** The hot tab lists posts with the most liked in a carousel that wraps; the travel and friends tabs list theirs. */
    @Test
    public void squareTabsListPostsTravelsAndFriends() throws Exception {
        User author = Square.user();
        for (String text : new String[]{"一", "二", "三", "四", "五"}) {
            Square.post("第" + text + "站", null, new File(Square.picture("stop")));
        }
        String zjyid = Square.travel("滇藏线", 9, 12);
        List<SquareHot> posts = Square.feed(author.userid);
        Square.user();
        like(posts.get(0).id);
        like(posts.get(1).id);
        Square.attend(author.userid, 1);
        SquareFragment square = square();
        ListView hot = square.getView().findViewById(R.id.square_lv);
        TestSupport.waitFor(() -> Square.rows(hot).size() >= 3);
        ViewPager carousel = Square.header(hot, R.id.viewpager);
        assertEquals(Math.round(200 * carousel.getResources().getDisplayMetrics().density), carousel.getHeight());
        int pages = carousel.getAdapter().getCount();
        assertTrue(pages >= 2);
        for (int i = 0; i < pages; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        }
        assertEquals(0, carousel.getCurrentItem());

        square.getView().findViewById(R.id.iv_square_tour).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView travels = square.getView().findViewById(R.id.list_action_history);
        TestSupport.waitFor(() -> {
            for (Object row : Square.rows(travels)) {
                if (zjyid.equals(((ActionInfo) row).zjyid)) {
                    return true;
                }
            }
            return false;
        });

        square.getView().findViewById(R.id.iv_square_friend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView friends = square.getView().findViewById(R.id.square_lv);
        TestSupport.waitFor(() -> Square.rows(friends).size() == 5);
        assertEquals("第五站", ((SquareHot) Square.rows(friends).get(0)).content);
    }

    /**
     * "+" then the camera on a fresh install opens it without a failure; "+" then the album opens the publish page
     * with the picked picture, whose camera on a fresh install opens too; backing out of that camera adds nothing; its
     * album's 预览 then 完成 adds the second pick once, and sending posts the two pictures and opens the user's page.
     */
    @Test
    public void publishFromSquarePostsPicture() throws Exception {
        User me = Square.user();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SquareFragment square = square();
        Activity main = square.getActivity();
        square.getView().findViewById(R.id.btn_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow publish = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        freshInstall();
        publish.getContentView().findViewById(R.id.ll_takepic).performClick();
        assertNotEquals(main.getString(R.string.square_photo_error), ShadowToast.getTextOfLatestToast());
        camera(main);
        square.getView().findViewById(R.id.btn_add).performClick();
        publish.getContentView().findViewById(R.id.ll_photo).performClick();
        Intent album = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity picked = TestSupport.album(album, main, Square.picture("summit"));
        shadowOf(main).receiveResult(album, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
        PublishActivity page = Square.start(PublishActivity.class, shadowOf(main).getNextStartedActivity());
        ((AdapterView<?>) page.findViewById(R.id.grid_view)).performItemClick(null, 1, 1); // the add cell after the picture
        freshInstall();
        page.findViewById(R.id.ll_take_pic).performClick();
        assertNotEquals(page.getString(R.string.square_photo_error), ShadowToast.getTextOfLatestToast());
        shadowOf(page).receiveResult(camera(page), Activity.RESULT_CANCELED, null); // backs out of the camera
        ((AdapterView<?>) page.findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
        page.findViewById(R.id.ll_photo).performClick();
        Intent again = shadowOf(page).getNextStartedActivityForResult().intent;
        String lake = Square.picture("lake");
        Activity previewed = TestSupport.album(again, page, lake, R.id.image_preview);
        Intent preview = shadowOf(previewed).getNextStartedActivityForResult().intent;
        shadowOf(previewed).clearNextStartedActivities(); // off the app's one started list: the 预览 and what the screens before it started
        Activity gallery = Square.start(GalleryActivity.class, preview);
        gallery.findViewById(R.id.tv_gallery_complete).performClick();
        assertNull(shadowOf(gallery).getNextStartedActivity());
        shadowOf(previewed).receiveResult(preview, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(previewed).getResultCode());
        assertTrue(previewed.isFinishing());
        shadowOf(page).receiveResult(again, shadowOf(previewed).getResultCode(), shadowOf(previewed).getResultIntent());
        assertEquals(1, Collections.frequency(PublishActivity.mImgList, lake));
        ((EditText) page.findViewById(R.id.publish_content)).setText(" ");
        page.findViewById(R.id.publish_send).performClick();
        TestSupport.waitFor(page::isFinishing);
        assertEquals(page.getString(R.string.square_upload_success), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(FriendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("" + me.userid, next.getStringExtra("uid"));
        SquareHot posted = Square.feed(me.userid).get(0);
        assertEquals("啥也不说了，看图为快！", posted.content);
        assertEquals(2, posted.picnum);
    }

    /** The SD card of a fresh install: no picture folder yet (another camera tap of the run may leave one). */
    private static void freshInstall() {
        FileUtils.deleteQuietly(new File(Constant.PIC_IMAGE));
    }

    /** The camera the screen started for its result, past the screen's permission request. */
    private static Intent camera(Activity screen) {
        Intent started;
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals((started = shadowOf(screen).getNextStartedActivityForResult().intent).getAction())) {
            // the permission request
        }
        return started;
    }
}
