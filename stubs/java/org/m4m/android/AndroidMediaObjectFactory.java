// Stand-in for Intel Media for Mobile's org.m4m.android.AndroidMediaObjectFactory: holds the Context
// the media objects resolve content Uris with.
package org.m4m.android;

import android.content.Context;

public class AndroidMediaObjectFactory {
    private final Context context;

    public AndroidMediaObjectFactory(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
