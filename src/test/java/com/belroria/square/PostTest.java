package com.belroria.square;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.view.XListView;
import com.belroria.square.activity.ImageInfoActivity;
import com.belroria.square.activity.SquareHotDetailActivity;
import com.belroria.square.activity.SquareShareActivity;
import com.belroria.square.entity.SquareChat;
import com.belroria.square.entity.SquareHot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PostTest {

    private static SquareHotDetailActivity detailOfNewPost(String text) throws Exception {
        User author = Square.user();
        Square.post(text, null, new File(Square.picture("lake")));
        Square.user();
        SquareHot hot = Square.feed(author.userid).get(0);
        return Square.start(SquareHotDetailActivity.class, new Intent().putExtra("data", hot));
    }

    private static void send(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.square_chat_edit)).setText(text);
        dialog.findViewById(R.id.square_chat_send).performClick();
    }

    /** A comment on a post shows in its list; a reply to it names the comment's author. */
    @Test
    public void postDetailTakesCommentsAndReplies() throws Exception {
        SquareHotDetailActivity screen = detailOfNewPost("湖边日落");
        XListView list = screen.findViewById(R.id.square_detail_lv);
        screen.findViewById(R.id.ll_chat).performClick();
        send("  ");
        assertEquals(screen.getString(R.string.square_chat_text), ShadowToast.getTextOfLatestToast());
        send("真美");
        TestSupport.waitFor(() -> Square.rows(list).size() == 1);
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_chat_num)).getText().toString());
        Square.row(list, 0).findViewById(R.id.chat_content).performClick();
        send("谢谢");
        TestSupport.waitFor(() -> Square.rows(list).size() == 2);
        assertEquals("谢谢", ((SquareChat) Square.rows(list).get(0)).content);
        View reply = Square.row(list, 0);
        assertEquals(((SquareChat) Square.rows(list).get(1)).name, ((TextView) reply.findViewById(R.id.hot_detail_tname)).getText().toString());
        assertEquals(View.VISIBLE, reply.findViewById(R.id.hot_detail_reply).getVisibility());
    }

    /** A post's picture opens in the viewer; a like counts once and comes back to the post. */
    @Test
    public void imageViewerLikesOnce() throws Exception {
        SquareHotDetailActivity detail = detailOfNewPost("古镇");
        detail.findViewById(R.id.one_pic).performClick();
        Intent open = shadowOf(detail).getNextStartedActivityForResult().intent;
        ImageInfoActivity viewer = Square.start(ImageInfoActivity.class, open);
        TextView like = viewer.findViewById(R.id.tv_like);
        assertEquals("0", like.getText().toString());
        viewer.findViewById(R.id.rl_trip_like).performClick();
        TestSupport.waitFor(() -> "1".equals(like.getText().toString()));
        viewer.findViewById(R.id.rl_trip_like).performClick();
        assertEquals(viewer.getString(R.string.square_hot_is_like), ShadowToast.getTextOfLatestToast());
        viewer.findViewById(R.id.rl_share_wx).performClick();
        assertEquals("您未安装微信客户端，请先下载安装客户端。", ShadowToast.getTextOfLatestToast());
        viewer.findViewById(R.id.iv_back).performClick();
        shadowOf(detail).receiveResult(open, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_like_num)).getText().toString());
        SquareHot again = Square.feed(Integer.parseInt(((SquareHot) detail.getIntent().getSerializableExtra("data")).uid)).get(0);
        assertEquals(1, again.like_num);
    }

    /** Sharing a post counts the share, then answers that WeChat is not installed. */
    @Test
    public void shareAnswersWeChatNotInstalled() throws Exception {
        SquareHotDetailActivity detail = detailOfNewPost("草原");
        detail.findViewById(R.id.ll_share).performClick();
        SquareShareActivity share = Square.start(SquareShareActivity.class, shadowOf(detail).getNextStartedActivity());
        share.findViewById(R.id.tv_friend).performClick();
        TestSupport.waitFor(() -> "您未安装微信客户端，请先下载安装客户端。".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A report reason picked and confirmed reaches the report service (on the upload address). */
    @Test
    public void reportReachesReportService() throws Exception {
        SquareHotDetailActivity screen = detailOfNewPost("广告");
        screen.findViewById(R.id.tv_report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> screen.getString(R.string.publish_report_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
