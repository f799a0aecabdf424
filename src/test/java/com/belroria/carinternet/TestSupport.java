package com.belroria.carinternet;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.belroria.carinternet.activity.LoginActivity;
import com.belroria.carinternet.activity.MainActivity;
import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.fragment.MenuFragment;
import com.belroria.carinternet.service.MusicDownloadService;
import com.belroria.carinternet.service.ObdService;
import com.belroria.carinternet.entity.User;
import com.belroria.navigation.LocationTask;
import com.belroria.navigation.utils.GeocoderUtil;
import com.belroria.zijiayou.activity.AlbumActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountRoutes;
import stubserver.StubServer;

/** What the job tests share: the stand-in server, and waiting for the app's background calls. */
public final class TestSupport {

    private static final java.util.concurrent.atomic.AtomicInteger NEXT = new java.util.concurrent.atomic.AtomicInteger();

    /** The application of the test that last asked for the server. */
    private static android.app.Application app;

    private TestSupport() {
    }

    /**
     * The backend and device stand-in, started once per test run. Call it first in each test: it also
     * forgets which tables the DAOs created, since each test's app gets a fresh database while static
     * state stays.
     */
    public static StubServer server() {
        try {
            java.lang.reflect.Field tables = AbstractDao.class.getDeclaredField("tables");
            tables.setAccessible(true);
            ((java.util.Set<?>) tables.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            forgetTheTestBefore();
        }
        media();
        return StubServer.get();
    }

    /**
     * The app's statics that an earlier test's screens left, as a new process starts without them:
     * the side menu's pages, the home screen's timers, the trip in progress, the located phone,
     * the location singletons and the music download's done flag.
     */
    private static void forgetTheTestBefore() {
        MenuFragment.resetAllFragment();
        ObdService.times = 0;
        for (java.util.Timer timer : MainActivity.TimerList) {
            timer.cancel();
        }
        MainActivity.TimerList.clear();
        Deeper.latLngLocation = null;
        Deeper.curAddress = null;
        try {
            for (Class<?> type : new Class<?>[]{LocationTask.class, GeocoderUtil.class}) {
                java.lang.reflect.Field single = type.getDeclaredField(type == LocationTask.class ? "mLocationTask" : "mGeocoder");
                single.setAccessible(true);
                single.set(null, null);
            }
            java.lang.reflect.Field downloaded = MusicDownloadService.class.getDeclaredField("isDownloading");
            downloaded.setAccessible(true);
            downloaded.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The phone's media store, one for each test (Robolectric's own scans no file and takes no _data). */
    public static void media() {
        ContentProviderClient media = RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY);
        if (media == null || !(media.getLocalContentProvider() instanceof Media)) {
            Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        }
        if (media != null) {
            media.close();
        }
    }

    /** The phone is at the given point (network fix, as the AMap stand-in reads it). */
    public static void at(double lat, double lng) {
        android.location.Location l = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** Puts a picture into the phone's media store (as the camera app would) and returns its uri; the storage card is in. */
    public static Uri picture(String path) {
        media();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The album screen the intent opens (for the caller's result, if one is given), with the picture,
     * put in the phone's album, picked and 完成 tapped.
     */
    public static AlbumActivity album(Intent intent, android.app.Activity caller, String picture) {
        return album(intent, caller, picture, R.id.tv_complete);
    }

    /** The same, with the given button (完成 R.id.tv_complete or 预览 R.id.image_preview) tapped after the pick. */
    public static AlbumActivity album(Intent intent, android.app.Activity caller, String picture, int button) {
        picture(picture);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        if (caller != null) {
            shadowOf(album).setCallingActivity(caller.getComponentName());
        }
        android.widget.GridView grid = album.findViewById(R.id.gridGallery);
        waitFor(() -> grid.getAdapter() != null);
        int cell = 0;
        while (!new File(picture).getName().equals(grid.getAdapter().getItem(cell))) {
            cell++;
        }
        grid.getAdapter().getView(cell, null, grid).findViewById(R.id.imgQueue).performClick();
        album.findViewById(button).performClick();
        return album;
    }

    /**
     * The phone's media store: image rows by insert, queried by mime types or by id. Its scanner, which
     * Android asks to index a camera's file EXTRA_OUTPUT for an app targeting below API 30, keeps the file's Uri.
     */
    public static final class Media extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            String[] names = columns != null ? columns : new String[]{"_id", "_data", "mime_type"};
            MatrixCursor cursor = new MatrixCursor(names);
            String one = uri.getLastPathSegment().matches("\\d+") ? uri.getLastPathSegment() : null;
            List<Object[]> found = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                ContentValues row = rows.get(i);
                boolean picked = one != null ? one.equals("" + (i + 1)) : args == null || java.util.Arrays.asList(args).contains(row.getAsString("mime_type"));
                if (picked) {
                    Object[] values = new Object[names.length];
                    for (int c = 0; c < names.length; c++) {
                        values[c] = "_id".equals(names[c]) ? (Object) (i + 1) : row.get(names[c]);
                    }
                    found.add(values);
                }
            }
            found.sort((a, b) -> String.valueOf(a[java.util.Arrays.asList(names).indexOf("_data")]).compareTo(String.valueOf(b[java.util.Arrays.asList(names).indexOf("_data")])));
            for (Object[] values : found) {
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A user of the account stand-in with the given car (plate, OBD id; "" for none), signed in
     * on the login screen (see logIn).
     */
    public static User signIn(String plate, String obdid) throws Exception {
        server();
        String mobile = "139" + (10000000 + NEXT.incrementAndGet());
        int userid = AccountRoutes.register(mobile, "车主" + mobile.substring(7), "123456");
        AccountRoutes.car(userid).put("plate_no", plate).put("obd_id", obdid);
        return logIn(mobile);
    }

    /**
     * The user of the mobile (password 123456) signs in on the login screen, where the app's start leads
     * a fresh install, until it has finished; the screen it starts next is taken off the started queues.
     */
    public static User logIn(String mobile) {
        LoginActivity login = Screens.open(LoginActivity.class);
        Screens.type(login, R.id.et_username, mobile);
        Screens.type(login, R.id.et_pwd, "123456");
        Screens.click(login, R.id.login);
        waitFor(login::isFinishing);
        // the started queues hand out the newest first
        shadowOf(login).getNextStartedActivity();
        shadowOf(login).getNextStartedActivityForResult();
        return UserDao.getUser();
    }

    /** What a web screen shows: the page at the url it was started with, fetched as its WebView would. */
    public static String page(Intent web) throws java.io.IOException {
        return new String(new java.net.URL(web.getStringExtra("webUrl")).openStream().readAllBytes(), "UTF-8");
    }

    /**
     * Runs the main looper until the condition holds: the app's HTTP calls run on other threads and
     * post their answers back to it.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in 15 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A real tap at the middle of the place where the view is drawn, given to its window: whichever view
     * lies there gets it.
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError(view + " is drawn " + view.getWidth() + "x" + view.getHeight() + " px at " + at[0] + "," + at[1]);
        }
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a list takes the tap once its pressed look has shown; a frame later the screen is laid out
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 100));
    }

    /**
     * A private field of the app's object, or of the app's class it extends (what an answer gave a screen that
     * shows nothing yet, views it keeps off the screen, players).
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        Class<?> type = owner.getClass();
        try {
            while (java.util.Arrays.stream(type.getDeclaredFields()).noneMatch(field -> field.getName().equals(name))
                    && type.getSuperclass() != null) {
                type = type.getSuperclass();
            }
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
