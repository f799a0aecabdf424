package com.belroria.carinternet;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.os.Handler;
import android.os.Message;

import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.protocol.LoginProtocol;

import java.util.function.BooleanSupplier;

import stubserver.AccountRoutes;
import stubserver.StubServer;

/** What the job tests share: the stand-in server, and waiting for the app's background calls. */
public final class TestSupport {

    private static final java.util.concurrent.atomic.AtomicInteger NEXT = new java.util.concurrent.atomic.AtomicInteger();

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
        return StubServer.get();
    }

    /**
     * A user of the account stand-in with the given car (plate, OBD id; "" for none), signed in
     * through the app's own LoginProtocol as LoginActivity does, with the login saved.
     */
    public static User signIn(String plate, String obdid) throws Exception {
        server();
        String mobile = "139" + (10000000 + NEXT.incrementAndGet());
        int userid = AccountRoutes.register(mobile, "车主" + mobile.substring(7), "123456");
        AccountRoutes.car(userid).put("plate_no", plate).put("obd_id", obdid);
        final int[] result = {0};
        new LoginProtocol(mobile, "123456", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 9091) {
                    result[0] = msg.what;
                }
            }
        }).execute();
        waitFor(() -> result[0] != 0);
        Deeper.saveLogin(mobile, "123456");
        return UserDao.getUser();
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
}
