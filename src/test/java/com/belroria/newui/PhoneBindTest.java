package com.belroria.newui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.TestSupport;
import com.belroria.carinternet.entity.User;
import com.belroria.newui.activiity.PhoneBindActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.NewUiRoutes;

@RunWith(RobolectricTestRunner.class)
public class PhoneBindTest {

    private static PhoneBindActivity open() {
        return Robolectric.buildActivity(PhoneBindActivity.class, new Intent().putExtra("plate", "京A20041")).setup().get();
    }

    @Test
    public void freeMobileBoundWithTheTextedCode() throws Exception {
        TestSupport.signIn("京A20041", "OBDN0041");
        PhoneBindActivity activity = open();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText("13600001111");
        View available = activity.findViewById(R.id.is_available);
        TestSupport.waitFor(() -> available.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.get_valid_code).performClick();
        TestSupport.waitFor(() -> NewUiRoutes.textedCode("13600001111") != null);
        ((EditText) activity.findViewById(R.id.edit_valid_code)).setText(NewUiRoutes.textedCode("13600001111"));
        // until the phone has the code's answer it says the code is wrong
        TestSupport.waitFor(() -> {
            activity.findViewById(R.id.ok_save).performClick();
            return activity.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("13600001111", shadowOf(activity).getResultIntent().getStringExtra("phoneNum"));
    }

    @Test
    public void mobileOfAnotherUserIsTaken() throws Exception {
        User other = TestSupport.signIn("京A20042", "OBDN0042");
        TestSupport.signIn("京A20043", "OBDN0043");
        PhoneBindActivity activity = open();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(other.mobile);
        TextView taken = activity.findViewById(R.id.in_available);
        TestSupport.waitFor(() -> taken.getVisibility() == View.VISIBLE);
        assertEquals("该手机号已被使用", taken.getText().toString());
        assertEquals(false, activity.findViewById(R.id.get_valid_code).isEnabled());
    }
}
