// Small working replacement for Nearby Connections, which no registry here serves: one medium in
// the process, on which each connected GoogleApiClient is one device with its own endpoint id.
// Advertisers are found by discoverers of the same service id (the app's manifest meta-data),
// accepted requests link two endpoints, and reliable messages travel over links. Callbacks are
// posted to the main looper.
package com.google.android.gms.nearby.connection;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandIn;

public class Connections {

    public static final int STATUS_ALREADY_ADVERTISING = 8001;
    public static final int STATUS_ALREADY_DISCOVERING = 8002;
    public static final int STATUS_CONNECTION_REJECTED = 8004;
    public static final int STATUS_NOT_CONNECTED_TO_ENDPOINT = 8005;
    public static final String SERVICE_ID_KEY = "com.google.android.gms.nearby.connection.SERVICE_ID";

    public interface ConnectionRequestListener {
        void onConnectionRequest(String remoteEndpointId, String remoteEndpointName, byte[] payload);
    }

    public interface EndpointDiscoveryListener {
        void onEndpointFound(String endpointId, String serviceId, String endpointName);

        void onEndpointLost(String endpointId);
    }

    public interface MessageListener {
        void onMessageReceived(String remoteEndpointId, byte[] payload, boolean isReliable);

        void onDisconnected(String remoteEndpointId);
    }

    public interface ConnectionResponseCallback {
        void onConnectionResponse(String remoteEndpointId, Status status, byte[] payload);
    }

    public interface StartAdvertisingResult extends Result {
        String getLocalEndpointName();
    }

    /** One device on the medium. */
    private static final class Endpoint {
        final String id;
        final String deviceName;
        String name;
        String serviceId;
        ConnectionRequestListener advertiser;
        String discoveryServiceId;
        EndpointDiscoveryListener discoverer;
        final Map<String, Request> requests = new LinkedHashMap<String, Request>();
        final Map<String, MessageListener> links = new LinkedHashMap<String, MessageListener>();

        Endpoint(String id, String deviceName) {
            this.id = id;
            this.deviceName = deviceName;
        }
    }

    private static final class Request {
        final ConnectionResponseCallback callback;
        final MessageListener listener;

        Request(ConnectionResponseCallback callback, MessageListener listener) {
            this.callback = callback;
            this.listener = listener;
        }
    }

    private final Map<GoogleApiClient, Endpoint> byClient = new HashMap<GoogleApiClient, Endpoint>();
    private final Map<String, Endpoint> byId = new HashMap<String, Endpoint>();

    /** The client's endpoint, or null while the client is not connected. */
    private Endpoint endpoint(GoogleApiClient client) {
        if (client == null || !client.isConnected()) return null;
        Endpoint endpoint = byClient.get(client);
        if (endpoint == null) {
            String id = "endpoint-" + (byClient.size() + 1);
            endpoint = new Endpoint(id, Build.MODEL + " " + id);
            byClient.put(client, endpoint);
            byId.put(id, endpoint);
        }
        return endpoint;
    }

    private static PendingResult<Status> status(int code) {
        return new PendingResult<Status>(new Status(code));
    }

    private static String serviceId(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(SERVICE_ID_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Whether the other endpoint is discovering the advertiser's service. */
    private static boolean discovers(Endpoint other, Endpoint advertiser) {
        return other != advertiser && other.discoverer != null && other.discoveryServiceId.equals(advertiser.serviceId);
    }

    /**
     * metadata and durationMillis are ignored, so advertising lasts until stopAdvertising or
     * leave, whereas Play services ends it once a positive duration runs out and treats 0 as no
     * limit.
     */
    public PendingResult<StartAdvertisingResult> startAdvertising(GoogleApiClient client, String name,
            Object metadata, long durationMillis, ConnectionRequestListener listener) {
        final Endpoint self = endpoint(client);
        // No network check is made, so endpoints in the process always reach each other, whereas
        // Play services answers with its network-not-connected status when the device has no
        // suitable network.
        int code = self == null ? Status.API_NOT_CONNECTED
                : self.advertiser != null ? STATUS_ALREADY_ADVERTISING : Status.SUCCESS;
        if (code == Status.SUCCESS) {
            self.name = name != null ? name : self.deviceName;
            self.serviceId = serviceId(client.getContext());
            self.advertiser = listener;
            for (Endpoint other : byId.values()) {
                if (discovers(other, self)) {
                    found(other.discoverer, self);
                }
            }
        }
        final Status status = new Status(code);
        return new PendingResult<StartAdvertisingResult>(new StartAdvertisingResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public String getLocalEndpointName() {
                return status.isSuccess() ? self.name : null;
            }
        });
    }

    public void stopAdvertising(GoogleApiClient client) {
        stopAdvertising(endpoint(client));
    }

    private void stopAdvertising(final Endpoint self) {
        if (self == null || self.advertiser == null) return;
        self.advertiser = null;
        for (Endpoint other : byId.values()) {
            final EndpointDiscoveryListener discoverer = other.discoverer;
            if (discovers(other, self)) {
                StandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        discoverer.onEndpointLost(self.id);
                    }
                });
            }
        }
    }

    private static void found(final EndpointDiscoveryListener discoverer, Endpoint advertiser) {
        final String id = advertiser.id, serviceId = advertiser.serviceId, name = advertiser.name;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                discoverer.onEndpointFound(id, serviceId, name);
            }
        });
    }

    /**
     * durationMillis is ignored here too, so discovery runs until leave, whereas Play services
     * stops it once a positive duration runs out.
     */
    public PendingResult<Status> startDiscovery(GoogleApiClient client, String serviceId, long durationMillis,
            EndpointDiscoveryListener listener) {
        Endpoint self = endpoint(client);
        if (self == null) return status(Status.API_NOT_CONNECTED);
        if (self.discoverer != null) return status(STATUS_ALREADY_DISCOVERING);
        self.discoverer = listener;
        self.discoveryServiceId = serviceId;
        for (Endpoint other : byId.values()) {
            if (other != self && other.advertiser != null && serviceId.equals(other.serviceId)) {
                found(listener, other);
            }
        }
        return status(Status.SUCCESS);
    }

    public PendingResult<Status> sendConnectionRequest(GoogleApiClient client, String name, String remoteEndpointId,
            final byte[] payload, ConnectionResponseCallback callback, MessageListener listener) {
        final Endpoint self = endpoint(client);
        if (self == null) return status(Status.API_NOT_CONNECTED);
        Endpoint remote = byId.get(remoteEndpointId);
        final ConnectionRequestListener advertiser = remote == null ? null : remote.advertiser;
        if (advertiser == null) return status(Status.ERROR);
        remote.requests.put(self.id, new Request(callback, listener));
        final String requesterName = name != null ? name : self.deviceName;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                // The advertiser receives the very array the requester passed, not a copy as Play
                // services would deliver, so changes made to that array before this runs show up
                // here.
                advertiser.onConnectionRequest(self.id, requesterName, payload);
            }
        });
        return status(Status.SUCCESS);
    }

    public PendingResult<Status> acceptConnectionRequest(GoogleApiClient client, String remoteEndpointId,
            byte[] payload, MessageListener listener) {
        Endpoint self = endpoint(client);
        if (self == null) return status(Status.API_NOT_CONNECTED);
        Request request = self.requests.remove(remoteEndpointId);
        if (request == null) return status(STATUS_NOT_CONNECTED_TO_ENDPOINT);
        self.links.put(remoteEndpointId, listener);
        byId.get(remoteEndpointId).links.put(self.id, request.listener);
        respond(request.callback, self.id, Status.SUCCESS, payload);
        return status(Status.SUCCESS);
    }

    public PendingResult<Status> rejectConnectionRequest(GoogleApiClient client, String remoteEndpointId) {
        Endpoint self = endpoint(client);
        if (self == null) return status(Status.API_NOT_CONNECTED);
        Request request = self.requests.remove(remoteEndpointId);
        if (request == null) return status(STATUS_NOT_CONNECTED_TO_ENDPOINT);
        respond(request.callback, self.id, STATUS_CONNECTION_REJECTED, new byte[0]);
        return status(Status.SUCCESS);
    }

    private static void respond(final ConnectionResponseCallback callback, final String id, int code, final byte[] payload) {
        final Status status = new Status(code);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnectionResponse(id, status, payload);
            }
        });
    }

    public void sendReliableMessage(GoogleApiClient client, String remoteEndpointId, final byte[] payload) {
        final Endpoint self = endpoint(client);
        Endpoint remote = byId.get(remoteEndpointId);
        if (self == null || !self.links.containsKey(remoteEndpointId) || remote == null) return;
        final MessageListener listener = remote.links.get(self.id);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                // The receiver gets the sender's own payload array rather than a copy, so the
                // sender must not change it until this callback has run.
                listener.onMessageReceived(self.id, payload, true);
            }
        });
    }

    public void disconnectFromEndpoint(GoogleApiClient client, String remoteEndpointId) {
        unlink(endpoint(client), remoteEndpointId);
    }

    private void unlink(final Endpoint self, String remoteEndpointId) {
        Endpoint remote = byId.get(remoteEndpointId);
        if (self == null || self.links.remove(remoteEndpointId) == null || remote == null) return;
        final MessageListener listener = remote.links.remove(self.id);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected(self.id);
            }
        });
    }

    /** Called by GoogleApiClient.disconnect(): breaks the client's links, ends its advertising and discovery. */
    public void leave(GoogleApiClient client) {
        Endpoint self = byClient.get(client);
        if (self == null) return;
        for (String remoteEndpointId : new ArrayList<String>(self.links.keySet())) {
            unlink(self, remoteEndpointId);
        }
        stopAdvertising(self);
        self.discoverer = null;
        self.requests.clear();
        for (Endpoint other : byId.values()) {
            other.requests.remove(self.id);
        }
    }
}
