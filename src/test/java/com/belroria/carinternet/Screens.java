package com.belroria.carinternet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the sign-in, car and settings tests share: opening a screen as the app starts it, typing, clicking, waiting. */
final class Screens {

    private Screens() {
    }

    /** Opens the screen the intent names (created, started, resumed). */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the screen that the given screen started last, with the intent it sent. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + next);
        }
        return open(expected, next);
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        TestSupport.waitFor(() -> true);
    }

    /** Waits for the screen to start the given one and returns its intent. */
    static Intent waitForStart(Activity screen, Class<? extends Activity> next) {
        final Intent[] started = {null};
        TestSupport.waitFor(() -> {
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(next.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Waits for the given toast text. */
    static void waitForToast(String text) {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A new mobile number nobody has registered. */
    static String newMobile() {
        return "138" + (10000000 + (int) (Math.random() * 89999999));
    }
}
