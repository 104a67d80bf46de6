// Stand-in for Google Play services' API client, which no registry here serves. connect() is
// asynchronous; a client with the Games API signs in the device's first Google account, or fails
// with SIGN_IN_REQUIRED whose resolution is the account chooser. A client with the Nearby API is
// one device on the process's Nearby medium while connected.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.nearby.Nearby;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * Nothing in this stub ever calls this, whereas the Play services client calls it when its
         * connection to the service drops.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected = false;
    private boolean connecting = false;
    private int attempts = 0;
    private Account account;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = builder.apis;
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected || connecting) return;
        connecting = true;
        final int attempt = ++attempts;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (attempt != attempts) return;
                connecting = false;
                Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
                // With at least one Google account on the device, a Games connect succeeds at once
                // with no consent step, whereas Play services reports SIGN_IN_REQUIRED until the
                // user has signed in to Play Games.
                if (apis.contains(Games.API) && accounts.length == 0) {
                    PendingIntent chooser = PendingIntent.getActivity(context, 0,
                            AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null),
                            PendingIntent.FLAG_IMMUTABLE);
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser);
                    for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
                        listener.onConnectionFailed(result);
                    }
                    return;
                }
                connected = true;
                account = apis.contains(Games.API) ? accounts[0] : null;
                for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        attempts++;
        connecting = false;
        if (!connected) return;
        connected = false;
        account = null;
        if (apis.contains(Nearby.CONNECTIONS_API)) Nearby.Connections.leave(this);
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** The signed-in account's name, or null while not connected or without the Games API. */
    public String getAccountName() {
        return account == null ? null : account.name;
    }
}
