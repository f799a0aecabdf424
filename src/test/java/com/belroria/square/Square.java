package com.belroria.square;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.GetServerUrlProtocol;
import com.belroria.square.protocol.PublishProcotol;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** What the square tests share: users, posts made through the app's own upload, screens and rows. */
final class Square {

    private Square() {
    }

    /** A new signed-in user (TestSupport.signIn), who is the app's current user from now on. */
    static User user() throws Exception {
        return TestSupport.signIn("", "");
    }

    /** A small picture file in the app's storage, as the camera or album would give it. */
    static String picture(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * Posts pictures with a text as the current user, the way PublishActivity sends them: an upload
     * address for stype 16, then PublishProcotol with ctype 2 (or 32 into travel zjyid).
     */
    static void post(String text, String zjyid, File... files) {
        final int[] what = {0};
        final String[] url = {null};
        new GetServerUrlProtocol(16, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == GetServerUrlProtocol.MSG_REQUEST_SUCCESS) {
                    url[0] = (String) msg.obj;
                }
            }
        }).execute();
        TestSupport.waitFor(() -> url[0] != null);
        String userid = "" + com.belroria.carinternet.dao.UserDao.getUser().userid;
        Handler done = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == PublishProcotol.SUCCESS || msg.what == PublishProcotol.FAIL) {
                    what[0] = msg.what == PublishProcotol.SUCCESS ? 1 : 2;
                }
            }
        };
        if (zjyid == null) {
            new PublishProcotol(userid, "", 2, url[0], text, files, done).execute();
        } else {
            new PublishProcotol(userid, "", PublishProcotol.CTYPE_TRAVEL_CONTENT, url[0], text, zjyid, files, done).execute();
        }
        TestSupport.waitFor(() -> what[0] != 0);
        if (what[0] != 1) {
            throw new AssertionError("post refused");
        }
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The data rows a list shows (without its header and footer views). */
    static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
            return rows;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) != android.widget.AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                rows.add(adapter.getItem(i));
            }
        }
        return rows;
    }

    /** A view of one of the list's header views (XListView puts its own pull-to-refresh header first). */
    @SuppressWarnings("unchecked")
    static <V extends View> V header(ListView list, int id) {
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View view = list.getAdapter().getView(i, null, list).findViewById(id);
            if (view != null) {
                return (V) view;
            }
        }
        throw new AssertionError("no header view " + id);
    }

    /** Clicks the view showing text under root (an item of an action sheet, a dialog button). */
    static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs a follow (action 1) or unfollow (2) of uid by the current user through AttendProtocol. */
    static void attend(int uid, int action) {
        final boolean[] done = {false};
        new com.belroria.square.protocol.AttendProtocol("" + com.belroria.carinternet.dao.UserDao.getUser().userid, "" + uid, action,
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        done[0] = true;
                    }
                }).execute();
        TestSupport.waitFor(() -> done[0]);
    }

    /** The posts of one user as the app's feed request (HotIndexProtocol) returns them, newest first. */
    @SuppressWarnings("unchecked")
    static List<com.belroria.square.entity.SquareHot> feed(int uid) {
        final Object[] list = {null};
        List<String> uids = new ArrayList<>();
        uids.add("" + uid);
        new com.belroria.square.protocol.HotIndexProtocol("" + com.belroria.carinternet.dao.UserDao.getUser().userid, uids, 0, 15, "0",
                msg -> {
                    if (msg.what == 200) {
                        list[0] = msg.obj;
                    }
                    return false;
                }).execute();
        TestSupport.waitFor(() -> list[0] != null);
        return (List<com.belroria.square.entity.SquareHot>) list[0];
    }

    /** "yyyy-MM-dd HH:mm:ss" of now plus the given days. */
    static String day(int days) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** A public travel of the current user from days from to days to (from now), made with the app's zjy_op request. */
    static String travel(String name, int from, int to) {
        android.os.Bundle form = new android.os.Bundle();
        form.putString("actionName", name);
        form.putString("startTime", day(from));
        form.putString("endTime", day(to));
        form.putString("intro", name + "，一路向西");
        form.putString("spoint", "北京");
        form.putString("destination", "拉萨");
        form.putString("scity", "北京");
        form.putString("dcity", "拉萨");
        form.putInt("privacy", 0);
        final String[] zjyid = {null};
        new com.belroria.zijiayou.protocol.OperationActionProtocol(1, "" + com.belroria.carinternet.dao.UserDao.getUser().userid, "", form,
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        zjyid[0] = msg.what == 11010 ? ((android.os.Bundle) msg.obj).getString("zjyid") : "";
                    }
                }).execute();
        TestSupport.waitFor(() -> zjyid[0] != null);
        return zjyid[0];
    }

    /** The view of a data row, laid out as the list would show it. */
    static View row(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        return list.getAdapter().getView(position, null, list);
    }
}
