package com.belroria.insuranceclaims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;
import com.belroria.insurance.activity.MaintenanceActivity;
import com.belroria.insurance.activity.CashTransferDetailActivity;
import com.belroria.insurance.dao.InsuranceDao;
import com.belroria.insurance.entity.PictureTypeEntity;
import com.belroria.insuranceclaims.activity.AddClaimsActivity;
import com.belroria.insuranceclaims.activity.ClaimsActivity;
import com.belroria.insuranceclaims.activity.ClaimsAddCountActivity;
import com.belroria.insuranceclaims.activity.ClaimsCountActivity;
import com.belroria.insuranceclaims.activity.ClaimsLineDownActivity;
import com.belroria.insuranceclaims.activity.ClaimsPhoneActivity;
import com.belroria.insuranceclaims.activity.ClamisOverActivity;
import com.belroria.insuranceclaims.activity.ElectronicConfirmationActivity;
import com.belroria.insuranceclaims.activity.HistoryClaimsActivity;
import com.belroria.insuranceclaims.activity.InsuranceClaimsChatActivity;
import com.belroria.insuranceclaims.activity.TakePictureActivity;
import com.belroria.insuranceclaims.activity.LossAssessmentActivity;
import com.belroria.insuranceclaims.dao.ClamisDao;
import com.belroria.insuranceclaims.dao.PictureTypeEntityDao;
import com.belroria.insuranceclaims.entity.ClaimsEntity;
import com.belroria.insuranceclaims.entity.IMessageEntity;
import com.belroria.zijiayou.activity.AlbumActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.AccountRoutes;
import stubserver.ClaimsRoutes;
import stubserver.WalletRoutes;

/** A filed case: the history, the assessor chat, the assessment and the payout. */
@RunWith(RobolectricTestRunner.class)
public class ClaimsCaseTest {

    @Test
    public void hotlinesDialTheChosenInsurerAndRepairOpensTheRepairShops() throws Exception {
        TestSupport.server();
        ClaimsPhoneActivity claims = Robolectric.buildActivity(ClaimsPhoneActivity.class, new Intent().putExtra("type", 0)).setup().get();
        shadowOf((ListView) claims.findViewById(R.id.list)).performItemClick(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("tel:95518", shadowOf(claims).getNextStartedActivity().getData().toString());
        ClaimsPhoneActivity repair = Robolectric.buildActivity(ClaimsPhoneActivity.class, new Intent().putExtra("type", 2)).setup().get();
        shadowOf((ListView) repair.findViewById(R.id.list)).performItemClick(0);
        assertEquals(MaintenanceActivity.class.getName(), ClaimsSupport.next(repair));
    }

    @Test
    public void historyShowsTheCaseAtItsStageAndADraftAndOpensEach() throws Exception {
        ClaimsSupport.userAtScene();
        ClaimsSupport.fileClaim();
        ClaimsFilingTest.uploadAll();
        HistoryClaimsActivity history = openHistory(1);
        ListView list = history.findViewById(R.id.listview);
        assertEquals("1", ((TextView) history.findViewById(R.id.tv_hand)).getText().toString());
        ClaimsEntity shown = (ClaimsEntity) list.getAdapter().getItem(0);
        assertEquals(2, shown.getStatus());
        TextView stage = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_certificate_pic);
        assertEquals("已收到2类照片，查勘中", stage.getText().toString());
        shadowOf(list).performItemClick(0);
        assertEquals(InsuranceClaimsChatActivity.class.getName(), ClaimsSupport.next(history));

        ClaimsSupport.report().onBackPressed();
        history = openHistory(2);
        list = history.findViewById(R.id.listview);
        ClaimsEntity draft = (ClaimsEntity) list.getAdapter().getItem(0);
        assertTrue(draft.isLocal);
        shadowOf(list).performItemClick(0);
        Intent reopen = shadowOf(history).getNextStartedActivity();
        assertEquals(1, reopen.getIntExtra("from", 0));
    }

    @Test
    public void aDraftOfAnotherCarSentAfterACaseUploadsItsPhotos() throws Exception {
        ClaimsSupport.userAtScene();
        AddClaimsActivity draft = ClaimsSupport.report();
        ((EditText) draft.findViewById(R.id.et_plate)).setText("沪B54321");
        draft.onBackPressed();
        ClaimsSupport.fileClaim();
        ClaimsFilingTest.uploadAll();

        HistoryClaimsActivity history = openHistory(2);
        shadowOf((ListView) history.findViewById(R.id.listview)).performItemClick(0);
        AddClaimsActivity resent = Robolectric.buildActivity(AddClaimsActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        resent.findViewById(R.id.check).performClick();
        resent.findViewById(R.id.tv_confirm).performClick();
        TestSupport.waitFor(resent::isFinishing);
        ClaimsFilingTest.uploadAll();
        assertEquals("[0, 1]", ClaimsRoutes.PHOTOS.get(ClamisDao.getClaimsEntity().getCaseid()).toString());
    }

    @Test
    public void chatShowsTheRoomAndTheAssessorsAnswerToAMessage() throws Exception {
        ClaimsSupport.userAtScene();
        ClaimsSupport.fileClaim();
        int caseid = ClamisDao.getClaimsEntity().getCaseid();
        ClaimsRoutes.post(caseid, 0, "http://t.service.example/files/scene.jpg");
        InsuranceClaimsChatActivity chat = Robolectric.buildActivity(InsuranceClaimsChatActivity.class).setup().get();
        ListView rows = chat.findViewById(R.id.XListView);
        TestSupport.waitFor(() -> ClaimsRoutes.MEMBERS.containsKey(String.valueOf(caseid)));
        ClaimsRoutes.post(caseid, 2, "请拍一张前保险杠的近照");
        TestSupport.waitFor(() -> texts(rows).contains("http://t.service.example/files/scene.jpg") && texts(rows).contains("请拍一张前保险杠的近照"));

        ((EditText) chat.findViewById(R.id.edit_message)).setText("前保险杠撞坏了");
        chat.findViewById(R.id.iv_change_send).performClick();
        TestSupport.waitFor(() -> texts(rows).contains("已收到：前保险杠撞坏了"));
        assertTrue(texts(rows).contains("前保险杠撞坏了"));
    }

    @Test
    public void chatSendsPhotosPickedInTheAlbum() throws Exception {
        ClaimsSupport.userAtScene();
        ClaimsSupport.fileClaim();
        int caseid = ClamisDao.getClaimsEntity().getCaseid();
        InsuranceClaimsChatActivity chat = Robolectric.buildActivity(InsuranceClaimsChatActivity.class).setup().get();
        TestSupport.waitFor(() -> ClaimsRoutes.MEMBERS.containsKey(String.valueOf(caseid)));
        chat.findViewById(R.id.chating_morePanel).performClick();
        chat.findViewById(R.id.widgetChatMore_album).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        AlbumActivity album = TestSupport.album(pick, chat, ClaimsSupport.photo("album"));
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        shadowOf(chat).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        TestSupport.waitFor(() -> ClaimsRoutes.PHOTOS.get(caseid).size() == 1);
        TestSupport.waitFor(() -> texts(chat.findViewById(R.id.XListView)).contains("已收到照片"));
    }

    @Test
    public void chatShowsAMessageAnotherMemberMarkedFailed() throws Exception {
        ClaimsSupport.userAtScene();
        ClaimsSupport.fileClaim();
        int caseid = ClamisDao.getClaimsEntity().getCaseid();
        InsuranceClaimsChatActivity chat = Robolectric.buildActivity(InsuranceClaimsChatActivity.class).setup().get();
        ListView rows = chat.findViewById(R.id.XListView);
        TestSupport.waitFor(() -> ClaimsRoutes.MEMBERS.containsKey(String.valueOf(caseid)));
        // a second member of the room, on its own client, sends a message that carries status 2
        String sid = chatServer("/socket/connect", new JSONObject()).getString("sid");
        chatServer("/socket/emit", new JSONObject().put("sid", sid).put("event", "regist")
                .put("args", new JSONArray().put(new JSONObject().put("user", new JSONObject().put("id", "8002").put("name", "查勘员")))));
        chatServer("/socket/emit", new JSONObject().put("sid", sid).put("event", "joinRoom").put("args", new JSONArray().put(String.valueOf(caseid))));
        chatServer("/socket/emit", new JSONObject().put("sid", sid).put("event", "roomMessage")
                .put("args", new JSONArray().put(new JSONObject().put("type", 2).put("content", "请补拍车架号").put("status", 2))));
        TestSupport.waitFor(() -> texts(rows).contains("请补拍车架号"));
    }

    @Test
    public void chatKeepsEachPhotoShotForOneTypeInTheCaseAlbum() throws Exception {
        ClaimsSupport.userAtScene();
        ClaimsSupport.fileClaim();
        ClaimsFilingTest.uploadAll();
        int caseid = ClamisDao.getClaimsEntity().getCaseid();
        InsuranceClaimsChatActivity chat = Robolectric.buildActivity(InsuranceClaimsChatActivity.class).setup().get();
        TestSupport.waitFor(() -> ClaimsRoutes.MEMBERS.containsKey(String.valueOf(caseid)));
        chat.findViewById(R.id.chating_morePanel).performClick();
        chat.findViewById(R.id.widgetChatMore_takePicture).performClick();
        Intent shoot = shadowOf(chat).getNextStartedActivity();
        TakePictureActivity camera = Robolectric.buildActivity(TakePictureActivity.class, shoot).setup().get();
        TestSupport.waitFor(() -> PictureTypeEntity.completePicList.size() == 2);
        ListView types = camera.findViewById(R.id.list_mode);
        for (int i = 0; i < 2; i++) {
            Thread.sleep(1000);
            shadowOf(types).performItemClick(2);
            camera.findViewById(R.id.tv_takePic).performClick();
        }
        camera.findViewById(R.id.tv_determine).performClick();
        List<String> shot = ((ArrayList<PictureTypeEntity>) shadowOf(camera).getResultIntent().getSerializableExtra("pic")).get(0).getPicList();
        assertEquals(2, shot.size());
        shadowOf(chat).receiveResult(shoot, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        TestSupport.waitFor(() -> texts(chat.findViewById(R.id.XListView)).stream().filter("已收到照片"::equals).count() == 2);
        List<String> kept = new ArrayList<>();
        for (PictureTypeEntity photo : PictureTypeEntityDao.getSuccessListByCaseId(caseid)) {
            kept.add(photo.getPicPath());
        }
        assertTrue(kept.toString(), kept.containsAll(shot));
    }

    @Test
    public void assessedCaseShowsTheAmountAndLeadsToRepairOrChat() throws Exception {
        ClaimsSupport.userAtScene();
        ClaimsSupport.fileClaim();
        ClaimsRoutes.assess(ClamisDao.getClaimsEntity().getCaseid(), 2300, true);
        HistoryClaimsActivity history = openHistory(1);
        shadowOf((ListView) history.findViewById(R.id.listview)).performItemClick(0);
        Intent open = shadowOf(history).getNextStartedActivity();
        LossAssessmentActivity loss = Robolectric.buildActivity(LossAssessmentActivity.class, open).setup().get();
        assertEquals("\u00a52300.00", ((TextView) loss.findViewById(R.id.tv_money)).getText().toString());
        loss.findViewById(R.id.tv_next).performClick();
        assertEquals(MaintenanceActivity.class.getName(), ClaimsSupport.next(loss));
        loss.findViewById(R.id.ll_tip).performClick();
        assertEquals(InsuranceClaimsChatActivity.class.getName(), ClaimsSupport.next(loss));
    }

    @Test
    public void offlineCaseShowsTheCaseAndDialsTheInsurer() throws Exception {
        ClaimsSupport.userAtScene();
        ClaimsSupport.fileClaim();
        ClaimsRoutes.settleOffline(ClamisDao.getClaimsEntity().getCaseid());
        HistoryClaimsActivity history = openHistory(1);
        shadowOf((ListView) history.findViewById(R.id.listview)).performItemClick(0);
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(ClaimsLineDownActivity.class.getName(), open.getComponent().getClassName());
        ClaimsLineDownActivity offline = Robolectric.buildActivity(ClaimsLineDownActivity.class, open).setup().get();
        assertEquals(ClaimsSupport.PLATE, ((TextView) offline.findViewById(R.id.tv_plate_no)).getText().toString());
        offline.findViewById(R.id.ll_phone).performClick();
        assertEquals("tel:95585", shadowOf(offline).getNextStartedActivity().getData().toString());
    }

    @Test
    public void payoutIsConfirmedToTheChosenAccountOnceTicked() throws Exception {
        User user = ClaimsSupport.userAtScene();
        ClaimsSupport.fileClaim();
        int caseid = ClamisDao.getClaimsEntity().getCaseid();
        ClaimsRoutes.assess(caseid, 1860.5, true);

        // the account is added through the payout screen's own form, confirmed by SMS code
        ClaimsCountActivity count = Robolectric.buildActivity(ClaimsCountActivity.class).setup().get();
        count.findViewById(R.id.tv_change).performClick();
        Intent change = shadowOf(count).getNextStartedActivityForResult().intent;
        ClaimsAddCountActivity add = Robolectric.buildActivity(ClaimsAddCountActivity.class, change).setup().get();
        TestSupport.waitFor(() -> InsuranceDao.getbanklist() != null);
        ((EditText) add.findViewById(R.id.et_account)).setText("6225880212345673");
        ((EditText) add.findViewById(R.id.et_name)).setText("张三");
        ((EditText) add.findViewById(R.id.et_bank)).setText("西单支行");
        ((EditText) add.findViewById(R.id.edit_card)).setText("110101199003077777");
        add.findViewById(R.id.tv_bank).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.citypicker) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        add.findViewById(R.id.check).performClick();
        add.findViewById(R.id.tv_next).performClick();
        Intent sms = shadowOf(add).getNextStartedActivityForResult().intent;
        CashTransferDetailActivity detail = Robolectric.buildActivity(CashTransferDetailActivity.class, sms).setup().get();
        detail.findViewById(R.id.get_code).performClick();
        TestSupport.waitFor(() -> AccountRoutes.code(user.mobile, 6) != null);
        ((EditText) detail.findViewById(R.id.tv_code)).setText(AccountRoutes.code(user.mobile, 6));
        TestSupport.waitFor(() -> {
            ShadowToast.reset();
            detail.findViewById(R.id.tv_submit).performClick();
            return ShadowToast.getTextOfLatestToast() == null;
        });
        TestSupport.waitFor(detail::isFinishing);
        shadowOf(add).receiveResult(sms, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(count).receiveResult(change, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        count.findViewById(R.id.tv_next).performClick();
        Intent next = shadowOf(count).getNextStartedActivity();
        ElectronicConfirmationActivity confirm = Robolectric.buildActivity(ElectronicConfirmationActivity.class, next).setup().get();
        TestSupport.waitFor(() -> "1860.50".equals(((TextView) confirm.findViewById(R.id.tv_money)).getText().toString()));
        assertEquals("6225880212345673", ((TextView) confirm.findViewById(R.id.tv_bank_num)).getText().toString());
        confirm.findViewById(R.id.tv_next).performClick();
        assertEquals(confirm.getString(R.string.claims_confirm_info), ShadowToast.getTextOfLatestToast());
        while (shadowOf(confirm).getNextStartedActivity() != null) {
            // the screens and permission requests of the filing
        }
        confirm.findViewById(R.id.check).performClick();
        confirm.findViewById(R.id.tv_next).performClick();
        TestSupport.waitFor(() -> ClaimsRoutes.CASES.get(caseid).has("item_id"));
        assertEquals(WalletRoutes.ACCOUNTS.get(user.userid).get(0).getInt("item_id"), ClaimsRoutes.CASES.get(caseid).getInt("item_id"));
        TestSupport.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertEquals(ClamisOverActivity.class.getName(), ClaimsSupport.next(confirm));
    }

    @Test
    public void claimsEntryDialsTheInsurerOrOpensTheChat() throws Exception {
        TestSupport.server();
        ClaimsActivity entry = Robolectric.buildActivity(ClaimsActivity.class).setup().get();
        entry.findViewById(R.id.ll_phone).performClick();
        assertEquals("tel:95585", shadowOf(entry).getNextStartedActivity().getData().toString());
        entry.findViewById(R.id.ll_help_self).performClick();
        assertEquals(InsuranceClaimsChatActivity.class.getName(), ClaimsSupport.next(entry));
    }

    /** The claims hub, once its list shows the given number of cases. */
    private static HistoryClaimsActivity openHistory(int cases) {
        HistoryClaimsActivity history = Robolectric.buildActivity(HistoryClaimsActivity.class).setup().get();
        TestSupport.waitFor(() -> ((ListView) history.findViewById(R.id.listview)).getAdapter().getCount() == cases);
        return history;
    }

    /** Posts JSON to the stand-in chat server, as another member's client does. */
    private static JSONObject chatServer(String path, JSONObject body) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL("http://chat.auto.example" + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (java.io.OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (java.io.InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** The contents of the chat rows, each row drawn as the list draws it. */
    private static java.util.List<String> texts(ListView rows) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        ListAdapter adapter = rows.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            adapter.getView(i, null, rows);
            texts.add(((IMessageEntity) adapter.getItem(i)).content);
        }
        return texts;
    }
}
