// Stand-in for Intel Media for Mobile's org.m4m.Uri: a media location as a string.
package org.m4m;

public class Uri {
    private final String uri;

    public Uri(String uri) {
        this.uri = uri;
    }

    public String getString() {
        return uri;
    }
}
