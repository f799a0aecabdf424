package com.belroria.insuranceclaims;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.R;
import com.belroria.carinternet.entity.User;
import com.belroria.insuranceclaims.activity.AddClaimsActivity;
import com.belroria.insuranceclaims.activity.ClaimsPicUploadActivity;
import com.belroria.insuranceclaims.dao.PictureTypeEntityDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Filing a claim: the report form, the place, the photos and their upload. */
@RunWith(RobolectricTestRunner.class)
public class ClaimsFilingTest {

    @Test
    public void reportChecksPlatePhoneAndConfirmationThenFilesTheCase() throws Exception {
        User user = ClaimsSupport.userAtScene();
        PictureTypeEntityDao.setPictureTypeEntityListTem(ClaimsSupport.capturedPhotos());
        AddClaimsActivity report = Robolectric.buildActivity(AddClaimsActivity.class,
                new Intent().putExtra("st", 1)).setup().get();
        EditText plate = report.findViewById(R.id.et_plate);
        EditText phone = report.findViewById(R.id.et_phone);
        assertEquals(ClaimsSupport.PLATE, plate.getText().toString());
        assertEquals(Deeper.curAddress, ((TextView) report.findViewById(R.id.tv_site)).getText().toString());

        plate.setText("");
        report.findViewById(R.id.tv_confirm).performClick();
        assertEquals(report.getString(R.string.claims_check_plate), ShadowToast.getTextOfLatestToast());
        plate.setText("沪B54321");
        phone.setText("12345");
        report.findViewById(R.id.tv_confirm).performClick();
        assertEquals(report.getString(R.string.claims_check_phone), ShadowToast.getTextOfLatestToast());
        phone.setText(user.mobile);
        report.findViewById(R.id.tv_confirm).performClick();
        assertEquals(report.getString(R.string.claims_confirm_info), ShadowToast.getTextOfLatestToast());

        report.findViewById(R.id.check).performClick();
        report.findViewById(R.id.tv_confirm).performClick();
        com.belroria.carinternet.TestSupport.waitFor(report::isFinishing);
        assertEquals(ClaimsPicUploadActivity.class.getName(), ClaimsSupport.next(report));
        JSONObject filed = ClaimsSupport.filedCase();
        assertEquals("沪B54321", filed.getString("plate"));
        assertEquals(Deeper.curAddress, filed.getString("addr"));
        assertEquals(1, filed.getInt("st"));
        assertEquals(user.userid, filed.getInt("userid"));
    }
}
