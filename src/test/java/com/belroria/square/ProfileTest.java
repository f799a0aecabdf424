package com.belroria.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.view.XListView;
import com.belroria.newui.protocol.ProfileProtocol;
import com.belroria.square.activity.FriendActivity;
import com.belroria.square.activity.FriendInformationActivity;
import com.belroria.square.activity.MyFocusActivity;
import com.belroria.square.dao.SquareFriendsDao;
import com.belroria.square.entity.SquareFriends;
import com.belroria.square.entity.SquareUserEntity;
import com.belroria.square.entity.SquareHot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** A user's page lists what they posted; following them from it turns the button to "followed". */
    @Test
    public void userFeedListsPostsAndFollows() throws Exception {
        User author = Square.user();
        Square.post("长城脚下", null, new File(Square.picture("wall")));
        Square.user();
        FriendActivity screen = Square.start(FriendActivity.class, new Intent().putExtra("uid", "" + author.userid));
        XListView list = screen.findViewById(R.id.square_lv);
        TestSupport.waitFor(() -> Square.rows(list).size() == 1);
        assertEquals("长城脚下", ((SquareHot) Square.rows(list).get(0)).content);
        TextView follow = Square.header(list, R.id.tv_attention);
        TextView name = Square.header(list, R.id.friends_name);
        TestSupport.waitFor(() -> author.username.equals(name.getText().toString()));
        follow.performClick();
        TestSupport.waitFor(() -> screen.getString(R.string.square_friend_info_isfocus).equals(follow.getText().toString()));
    }

    /** Two posts liked one right after the other on a user's page are each liked once. */
    @Test
    public void userFeedLikesEachTappedPost() throws Exception {
        User author = Square.user();
        Square.post("长城脚下", null, new File(Square.picture("wall")));
        Square.post("十三陵", null, new File(Square.picture("tombs")));
        Square.user();
        FriendActivity screen = Square.start(FriendActivity.class, new Intent().putExtra("uid", "" + author.userid));
        XListView list = screen.findViewById(R.id.square_lv);
        TestSupport.waitFor(() -> Square.rows(list).size() == 2);
        Square.row(list, 0).findViewById(R.id.ll_like).performClick();
        Square.row(list, 1).findViewById(R.id.ll_like).performClick();
        TestSupport.waitFor(() -> ((SquareHot) Square.rows(list).get(0)).like && ((SquareHot) Square.rows(list).get(1)).like);
        assertEquals(1, ((SquareHot) Square.rows(list).get(0)).like_num);
        assertEquals(1, ((SquareHot) Square.rows(list).get(1)).like_num);
    }

    /**
     * The people a user follows are listed; unfollowing one from the row's sheet turns its button to "add", and
     * the row, bound again, follows them anew.
     */
    @Test
    public void followListShowsFollowedUsers() throws Exception {
        User author = Square.user();
        User viewer = Square.user();
        Square.attend(author.userid, 1);
        MyFocusActivity screen = Square.start(MyFocusActivity.class, new Intent()
                .putExtra(MyFocusActivity.FRIEND_KEY, MyFocusActivity.FOCUS)
                .putExtra(MyFocusActivity.USERID_KEY, "" + viewer.userid)
                .putExtra(MyFocusActivity.IS_FTOM_ACTIVITY, false));
        XListView list = screen.findViewById(R.id.focus_lv);
        TestSupport.waitFor(() -> Square.rows(list).size() == 1);
        assertEquals(author.username, ((SquareFriends) Square.rows(list).get(0)).getNick());
        View row = Square.row(list, 0);
        assertEquals(author.username, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        ImageView button = row.findViewById(R.id.img_focus);
        button.performClick();
        Square.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.focu_cancel));
        TestSupport.waitFor(() -> !SquareFriendsDao.isFocus("" + author.userid));
        assertEquals(R.drawable.square_friends_add, shadowOf(button.getDrawable()).getCreatedFromResId());
        Square.row(list, 0).findViewById(R.id.img_focus).performClick();
        Square.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.focu));
        TestSupport.waitFor(() -> SquareFriendsDao.isFocus("" + author.userid));
    }

    /** A user's information page shows what they set in their profile, and follows them. */
    @Test
    public void friendInformationShowsProfileAndFollows() throws Exception {
        User author = Square.user();
        SquareUserEntity profile = new SquareUserEntity();
        profile.sign = "一路向西";
        final boolean[] saved = {false};
        new ProfileProtocol("" + author.userid, 3, profile, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                saved[0] = msg.what == ProfileProtocol.SUCCESS;
            }
        }).execute();
        TestSupport.waitFor(() -> saved[0]);
        Square.user();
        FriendInformationActivity screen = Square.start(FriendInformationActivity.class, new Intent().putExtra("userid", "" + author.userid));
        ListView info = screen.findViewById(R.id.fixListView);
        TestSupport.waitFor(() -> info.getAdapter() != null);
        View sign = info.getAdapter().getView(6, null, info);
        assertEquals("一路向西", ((TextView) sign.findViewById(R.id.tv_cont)).getText().toString());
        assertEquals(author.username, ((TextView) screen.findViewById(R.id.friends_name)).getText().toString());
        TextView follow = screen.findViewById(R.id.tv_attention);
        follow.performClick();
        TestSupport.waitFor(() -> screen.getString(R.string.square_friend_info_isfocus).equals(follow.getText().toString()));
        assertTrue(SquareFriendsDao.isFocus("" + author.userid));
    }

    /** The next page of a follow list starts after its last row, so every followed user comes. */
    @Test
    public void followListPagesFromItsLastRow() throws Exception {
        User viewer = Square.user();
        for (int i = 0; i < 20; i++) {
            Square.attend(AccountRoutes.register("138" + (20000000 + viewer.userid * 100 + i), "车友" + i, "123456"), 1);
        }
        MyFocusActivity screen = Square.start(MyFocusActivity.class, new Intent()
                .putExtra(MyFocusActivity.FRIEND_KEY, MyFocusActivity.FOCUS)
                .putExtra(MyFocusActivity.USERID_KEY, "" + viewer.userid));
        XListView list = screen.findViewById(R.id.focus_lv);
        TestSupport.waitFor(() -> Square.rows(list).size() == 15);
        screen.onLoadMore();
        TestSupport.waitFor(() -> Square.rows(list).size() > 15);
        assertEquals(20, Square.rows(list).size());
        assertEquals("车友0", ((SquareFriends) Square.rows(list).get(19)).getNick());
    }
}
