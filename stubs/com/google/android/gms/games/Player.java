// Stand-in for the Play Games services player, which no registry here serves.
package com.google.android.gms.games;

public final class Player {

    private final String displayName;

    public Player(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
