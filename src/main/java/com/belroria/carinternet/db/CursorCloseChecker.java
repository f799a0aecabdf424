package com.belroria.carinternet.db;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

/**
 * Logs an error when the wrapped cursor is garbage-collected without having been closed.
 */
public class CursorCloseChecker extends CursorWrapper {

    private static final String TAG = "CursorCloseChecker";

    private boolean isClosed = false;

    private Throwable throwable = new Throwable(
            "Explicit termination method 'close()' not call!");

    /**
     * Creates a cursor wrapper.
     *
     * @param cursor The underlying cursor to wrap.
     */
    public CursorCloseChecker(Cursor cursor) {
        super(cursor);
    }

    @Override
    public void close() {
        super.close();
        isClosed = true;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (!isClosed) {
                Log.e(TAG, "Cursor leaks", throwable);
            }
        } finally {
            super.finalize();
        }
    }
}
