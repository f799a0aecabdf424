package com.belroria.zijiayou;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.activity.LoginActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.net.task.UploadImageQueue;
import com.belroria.carinternet.R;
import com.belroria.carinternet.view.XListView;
import com.belroria.zijiayou.activity.ActionAddActivity;
import com.belroria.zijiayou.activity.AddImagesActivity;
import com.belroria.zijiayou.activity.AlbumActivity;
import com.belroria.zijiayou.adapter.CalleryAdapter;
import com.belroria.zijiayou.entity.ActionCollect;
import com.belroria.zijiayou.entity.ActionCreate;
import com.belroria.zijiayou.entity.ActionInfo;
import com.belroria.zijiayou.protocol.MyActionListProtocol;
import com.belroria.zijiayou.protocol.OperationActionProtocol;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.AccountRoutes;
import stubserver.SelfDriveRoutes;

/** What the self-drive tests share: a fresh backend, other users' events, the screens' lists. */
final class ZjyFixtures {

    private static final AtomicInteger NEXT = new AtomicInteger();

    private ZjyFixtures() {
    }

    /** The stand-ins with no events, and the app's statics of the test before forgotten. */
    static void reset() {
        TestSupport.server();
        SelfDriveRoutes.clear();
        CalleryAdapter.mSelectedImage.clear();
        UploadImageQueue.sWorkQueue.clear();
        ActionAddActivity.uploadUrl = null;
        // the phone has its storage card in (Robolectric's default is "removed")
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /** The user's events fetched into the phone, as the manage screen does on a fresh phone. */
    static void fetchMine(int userid) {
        Bundle args = new Bundle();
        args.putInt("limit", 0);
        boolean[] done = {false};
        new MyActionListProtocol("" + userid, args, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done[0] = true;
            }
        }).execute();
        TestSupport.waitFor(() -> done[0]);
    }

    /** The event's edit form, open until it has its upload address (the photo screens use it). */
    static ActionAddActivity editForm(String zjyid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionAddActivity.class).putExtra("zjyid", zjyid);
        ActionAddActivity form = Robolectric.buildActivity(ActionAddActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> ActionAddActivity.uploadUrl != null);
        return form;
    }

    /** The photo, put in the phone's album, picked there from the event's edit form; the photo screen it opens. */
    static ActivityController<AddImagesActivity> pick(ActionAddActivity form, File photo) {
        form.findViewById(R.id.iv_add_images).performClick();
        AlbumActivity album = TestSupport.album(shadowOf(form).getNextStartedActivity(), null, photo.getAbsolutePath());
        return Robolectric.buildActivity(AddImagesActivity.class, shadowOf(album).getNextStartedActivity()).setup();
    }

    /** The user leaves the photo screen: back, with nothing left to upload, closes it, and it is destroyed. */
    static void leave(ActivityController<AddImagesActivity> photos) {
        photos.get().findViewById(R.id.iv_back).performClick();
        org.junit.Assert.assertTrue(photos.get().isFinishing());
        photos.pause().stop().destroy();
    }

    /** Another user of the backend (the app is not signed in as them). */
    static int otherUser() throws Exception {
        return AccountRoutes.register("137" + (10000000 + NEXT.incrementAndGet()), "车友", "123456");
    }

    /** "yyyy-MM-dd HH:mm:ss" the given days from now. */
    static String day(double days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(System.currentTimeMillis() + (long) (days * 86400000L));
    }

    /** An event the user creates through the app's OperationActionProtocol; its zjyid. */
    static String event(int userid, String name, double startDays, double endDays) {
        Bundle form = new Bundle();
        form.putString("actionName", name);
        form.putString("startTime", day(startDays));
        form.putString("endTime", day(endDays));
        form.putString("intro", name + "的介绍");
        form.putString("spoint", "北京市");
        form.putString("destination", "天津市");
        form.putInt("privacy", 0);
        final String[] id = {null};
        new OperationActionProtocol(1, "" + userid, "", form, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                id[0] = msg.what == 11010 ? ((Bundle) msg.obj).getString("zjyid") : "failed " + msg.obj;
            }
        }).execute();
        TestSupport.waitFor(() -> id[0] != null);
        return id[0];
    }

    /** The main screen as the login screen's skip button opens it. */
    static MainActivity skipLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.action_zjy).performClick();
        Intent main = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** A signed-in user's main screen with travels opened from the side menu. */
    static MainActivity travels() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_travels).performClick();
        TestSupport.waitFor(() -> list(main.getWindow().getDecorView(), R.id.list_action_drive) != null);
        return main;
    }

    /** The list with the given id under root (the tab buttons above the lists share the lists' ids). */
    static ListView list(View root, int id) {
        if (root instanceof ListView && root.getId() == id) {
            return (ListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView found = list(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What pulling the list down (refresh) or up at its end (more) calls: its XListView listener. */
    static void pull(ListView list, boolean refresh) throws Exception {
        java.lang.reflect.Field field = XListView.class.getDeclaredField("mListViewListener");
        field.setAccessible(true);
        XListView.IXListViewListener listener = (XListView.IXListViewListener) field.get(list);
        if (refresh) {
            listener.onRefresh();
        } else {
            listener.onLoadMore();
        }
    }

    /** The names of the events a list shows (header and footer rows left out). */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ActionInfo || item instanceof ActionCreate || item instanceof ActionCollect) {
                try {
                    names.add((String) item.getClass().getField("name").get(item));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return names;
    }

    /** A photo file as a camera leaves it: a JPEG whose EXIF holds the shot's time and place. */
    static File photo(File dir, String name, String exifTime, String lat, String lng) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, exifTime);
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lng);
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
        return file;
    }

    /** Puts a picture into the phone's media store (as the camera app would) and returns its uri. */
    static Uri media(File picture) {
        return TestSupport.picture(picture.getAbsolutePath());
    }
}
