package com.belroria.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.view.XListView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.belroria.square.activity.AddTravelActivity;
import com.belroria.square.activity.LineMapActivity;
import com.belroria.square.activity.TravelListActivity;
import com.belroria.square.activity.TripActionInfoActivity;
import com.belroria.square.dao.SquareFriendsDao;
import com.belroria.square.dao.ZjyIndexDao;
import com.belroria.square.entity.SquareChat;
import com.belroria.square.entity.TripEntity;
import com.belroria.square.activity.MyTravelActivity;
import com.belroria.square.activity.TravelIndexActivity;
import com.belroria.zijiayou.dao.CreateActionDao;
import com.belroria.zijiayou.entity.ActionCreate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import stubserver.SquareRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TravelTest {

    /** Picks a date (days from today) and a time in the pickers a time field opens. */
    private static void pick(AddTravelActivity screen, int field, int days, int hour) {
        screen.findViewById(field).performClick();
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        DatePickerDialog date = (DatePickerDialog) shown.get(shown.size() - 1);
        TimePickerDialog time = (TimePickerDialog) shown.get(shown.size() - 2);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A travel filled in on the form is created, stored and shown in my travels; a date over a month back is refused. */
    @Test
    public void createTravelFromForm() throws Exception {
        Square.user();
        AddTravelActivity screen = Square.start(AddTravelActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.et_zjy_title)).setText("川藏线二十一天自驾穿越之旅从成都出发到拉萨");
        screen.findViewById(R.id.tv_save).performClick();
        assertEquals("活动名称不能多于20个字", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_zjy_title)).setText("川藏线");
        pick(screen, R.id.et_zjy_start, -40, 8);
        assertEquals("请您选择一个月内的日期。", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.et_zjy_start, 2, 8);
        pick(screen, R.id.et_zjy_end, 5, 18);
        for (int field : new int[]{R.id.et_zjy_origin, R.id.et_zjy_destination}) {
            screen.findViewById(field).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) screen.findViewById(R.id.et_zjy_describe)).setText("318国道");
        ((EditText) screen.findViewById(R.id.cost)).setText("1200.5");
        org.robolectric.util.ReflectionHelpers.setField(screen, "clickTime", 0L);
        screen.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(screen::isFinishing);
        String zjyid = shadowOf(screen).getResultIntent().getStringExtra("zjyid");
        ActionCreate saved = CreateActionDao.getMyActionById("" + com.belroria.carinternet.dao.UserDao.getUser().userid, zjyid);
        assertEquals("川藏线", saved.name);
        assertEquals(Square.day(2).substring(0, 10) + " 08:00:00", saved.stime);
        assertEquals(MyTravelActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** My travels come from the server when none are stored, and a row opens the travel's page. */
    @Test
    public void myTravelsListsTravelsAndOpensOne() throws Exception {
        User me = Square.user();
        String zjyid = Square.travel("环青海湖", -1, 2);
        MyTravelActivity screen = Square.start(MyTravelActivity.class, new Intent());
        XListView list = screen.findViewById(R.id.my_zjy_lv);
        TestSupport.waitFor(() -> Square.rows(list).size() == 1);
        android.view.View row = Square.row(list, 0);
        assertEquals("环青海湖", ((TextView) row.findViewById(R.id.zjy_title)).getText().toString());
        assertEquals(screen.getString(R.string.square_my_zjy_islive), ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        row.findViewById(R.id.layout).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(TravelIndexActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(zjyid, open.getStringExtra("zjyid"));
        assertEquals("" + me.userid, open.getStringExtra("authorId"));
    }

    /** The live list opened from the square asks for its first page as the signed-in user. */
    @Test
    public void liveListLoadsAsTheSignedInUser() throws Exception {
        User me = Square.user();
        Square.travel("环青海湖", -1, 2);
        TravelListActivity screen = Square.start(TravelListActivity.class, new Intent().putExtra(TravelListActivity.TYPE, TravelListActivity.TYPE_LIVE));
        XListView list = screen.findViewById(R.id.list_action_history);
        TestSupport.waitFor(() -> !Square.rows(list).isEmpty());
        assertTrue(List.copyOf(StubServer.get().received).stream().anyMatch(r -> r.startsWith("/plaza_travel") && r.contains("\"userid\":\"" + me.userid + "\"")));
    }

    private static TravelIndexActivity page(String zjyid, int author) {
        TravelIndexActivity page = Square.start(TravelIndexActivity.class, new Intent().putExtra("zjyid", zjyid).putExtra("authorId", "" + author));
        TestSupport.waitFor(() -> ZjyIndexDao.getZjyIndexEntity() != null);
        return page;
    }

    private static void send(TravelIndexActivity page, String text) {
        ((EditText) page.findViewById(R.id.et_content)).setText(text);
        page.findViewById(R.id.tv_send).performClick();
    }

    /** The author's post goes on the travel's timeline, a comment into its chat, and a like counts. */
    @Test
    public void travelPageTakesPostsCommentsAndLikes() throws Exception {
        User me = Square.user();
        String zjyid = Square.travel("环青海湖", -1, 2);
        TravelIndexActivity page = page(zjyid, me.userid);
        assertEquals("环青海湖", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(page.getString(R.string.square_my_zjy_islive), ((TextView) page.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("2" + page.getString(R.string.zjy_daytravel_day), ((TextView) page.findViewById(R.id.tv_day)).getText().toString());
        send(page, "到达茶卡盐湖");
        TestSupport.waitFor(() -> {
            for (Object row : Square.rows(page.xListView)) {
                TripEntity trip = (TripEntity) row;
                if (trip.entity != null && "到达茶卡盐湖".equals(trip.entity.r)) {
                    return true;
                }
            }
            return false;
        });
        ((RadioButton) page.findViewById(R.id.rb_chat)).setChecked(true);
        send(page, "一路平安");
        ListView chat = page.findViewById(R.id.chat_lv);
        TestSupport.waitFor(() -> Square.rows(chat).size() == 1);
        assertEquals("一路平安", ((SquareChat) Square.rows(chat).get(0)).content);
        TextView like = page.findViewById(R.id.tv_like);
        like.performClick();
        TestSupport.waitFor(() -> "1".equals(like.getText().toString()));
    }

    /** The trip info shows the travel, its route and the author's card (followed or not); the route opens on a map. */
    @Test
    public void tripInfoShowsRouteAndFollowsAuthor() throws Exception {
        User viewer = Square.user();
        User author = Square.user();
        Square.attend(viewer.userid, 1);
        String zjyid = Square.travel("丝绸之路", -1, 3);
        SquareRoutes.trip(zjyid, Square.day(-1), Square.day(-1).substring(0, 11) + "23:59:59", "西安", 34.26, 108.94, 34.50, 107.50, 35.00, 105.00);
        SquareRoutes.trip(zjyid, Square.day(0), Square.day(1), "天水", 34.58, 105.72, 36.06, 103.83);
        TestSupport.signIn("", "");
        TravelIndexActivity page = page(zjyid, author.userid);
        page.findViewById(R.id.layout_action).performClick();
        TripActionInfoActivity info = Square.start(TripActionInfoActivity.class, shadowOf(page).getNextStartedActivity());
        AMap map = ((MapView) info.findViewById(R.id.amapView)).getMap();
        TestSupport.waitFor(() -> !map.getPolylines().isEmpty());
        assertEquals(5, map.getPolylines().get(map.getPolylines().size() - 1).getPoints().size());
        assertEquals("丝绸之路", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        TextView host = info.findViewById(R.id.tv_host_name);
        TestSupport.waitFor(() -> host.getText().toString().startsWith(author.username));
        ImageView attend = info.findViewById(R.id.iv_attend);
        assertEquals(R.drawable.trip_add_unfollow, shadowOf(attend.getDrawable()).getCreatedFromResId());
        attend.performClick();
        TestSupport.waitFor(() -> SquareFriendsDao.isFocus("" + author.userid));
        assertEquals(R.drawable.trip_add_follow, shadowOf(attend.getDrawable()).getCreatedFromResId());

        info.findViewById(R.id.layout_map).performClick();
        LineMapActivity route = Square.start(LineMapActivity.class, shadowOf(info).getNextStartedActivity());
        AMap routeMap = ((MapView) route.findViewById(R.id.amapView)).getMap();
        assertEquals(5, routeMap.getPolylines().get(0).getPoints().size());
        assertEquals(3, routeMap.getMapScreenMarkers().size());
    }
}
