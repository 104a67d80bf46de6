// Stand-in for Google Play services' API token (Games.API, Nearby.CONNECTIONS_API), which no
// registry here serves.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
