// Stand-in for the Play Games services players API, which no registry here serves: the current
// player is named after the account that the client signed in with.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {

    public Player getCurrentPlayer(GoogleApiClient client) {
        // A client that is not connected gives null here; Play Games throws.
        String account = client == null ? null : client.getAccountName();
        return account == null ? null : new Player(account);
    }
}
