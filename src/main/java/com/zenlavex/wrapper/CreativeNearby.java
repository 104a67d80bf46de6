/*
 * Wraps Google Nearby Connections for a local multiplayer room, where one device advertises as
 * host and others discover and join it, and reports outcomes to native code through the declared
 * native callbacks. All state is static: one shared GoogleApiClient, the host's list of accepted
 * clients, the list of discovered rooms and the client's joined room. A host calls createRoom,
 * accepts requests whose payload equals the app id until the client limit is reached or the room
 * starts, and relays messages; a client calls startRoomDiscovery, reads rooms by index, then calls
 * joinRoom and sendMessage. The API client must be connected, which onConnected reports through
 * onServiceStarted, before any Nearby call, and init must run before calls that read the context.
 */
package com.zenlavex.wrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.Connections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"UnusedDeclaration", "JniMissingFunction"})
public class CreativeNearby {

    // Passed to every Nearby call in this class; nothing here assigns it, so it must be set before
    // connectGoogleApiClient or any room call.
    public static GoogleApiClient googleApiClient = null;
    private static Context context = null;
    private static Activity activity = null;
    // A suspension reconnects the same client at once, and the next onConnected fires
    // onServiceStarted again.
    public static GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            log("onConnected google api client");
            onServiceStarted();
        }

        @Override
        public void onConnectionSuspended(int i) {
            log("onSuspended google api client");
            googleApiClient.reconnect();
        }
    };
    // Only the integer error code reaches native code; the message text is only logged.
    public static GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            log("onConnectionFailed google api client : " + connectionResult);
            log(connectionResult.getErrorCode() + " : " + connectionResult.getErrorMessage());
            onServiceFailed(connectionResult.getErrorCode());
        }
    };
    private static Connections.ConnectionRequestListener connectionRequestListener = new Connections.ConnectionRequestListener() {
        @Override
        public void onConnectionRequest(String endpointID, String endpointName,
                                        byte[] payload) {
            // The payload is decoded with the platform default charset, which matches joinRoom
            // encoding APP_ID with getBytes on the joining side.
            String clientAppId = new String(payload);
            log(endpointID + ":" + endpointName + " trying to connect with code: "
                    + clientAppId);

            // MAX_CLIENT is compared with clients already accepted successfully, so a request
            // still being accepted is not counted yet. Example: with MAX_CLIENT 4 and 3 accepted
            // clients a fourth is accepted and a fifth rejected; once setRoomStarted(true) runs,
            // every request is rejected.
            if (clientAppId.equals(APP_ID) && listClientIdName.size() < MAX_CLIENT && !isRoomStarted()){
                acceptClient(endpointID, endpointName);
            }else{
                rejectClient(endpointID);
            }
        }
    };
    private static Connections.EndpointDiscoveryListener endpointDiscoveryListener = new Connections.EndpointDiscoveryListener() {
        @Override
        public void onEndpointFound(String incomingEndpointID,
                                    String serviceID, String endpointName) {
            log("Found room " + incomingEndpointID + "#" + endpointName);
            // Drops any earlier entry with the same endpoint id before appending, so each id
            // appears once and a rediscovered room moves to the end with its newest name, shifting
            // the indexes used by getRoomIdByIndex.
            for (Iterator<String[]> iterator = listRoomIdName.iterator(); iterator.hasNext(); ) {
                String[] roomIdName = iterator.next();
                if (roomIdName[0].equals(incomingEndpointID)) {
                    iterator.remove();
                }
            }
            String[] roomIdName = {incomingEndpointID, endpointName};
            listRoomIdName.add(roomIdName);
        }

        @Override
        public void onEndpointLost(String incomingEndpointID) {
            for (String[] roomIdName : listRoomIdName) {
                if (incomingEndpointID.equals(roomIdName[0])) {
                    log("Room lost: " + incomingEndpointID);
                    // The break right after removing stops the for-each loop, which would
                    // otherwise throw ConcurrentModificationException on its next step.
                    listRoomIdName.remove(roomIdName);
                    break;
                }
            }
        }
    };
    private static Connections.MessageListener messageListener = new Connections.MessageListener() {
        @Override
        public void onMessageReceived(String endpointID, byte[] payload,
                                      boolean isReliable) {
            String msgData = new String(payload);
            log(endpointID + ": " + msgData);
            CreativeNearby.onMessageReceived(endpointID, msgData);
        }

        @Override
        public void onDisconnected(String incomingEndpointID) {
            log(incomingEndpointID + " is disconnected.");

            // A host reports the 1-based position of the lost client in accept order, so the
            // second accepted client disconnecting gives onDisconnected(2); an unknown id reports
            // nothing. A client reports 0, meaning it lost the host.
            if (isServer()) {
                for (int i = 0; i < listClientIdName.size(); i++) {
                    String[] clientIdName = listClientIdName.get(i);
                    if (incomingEndpointID.equals(clientIdName[0])) {
                        log("removing...");
                        CreativeNearby.onDisconnected(i + 1);
                        break;
                    }
                }
            } else {
                CreativeNearby.onDisconnected(0);
            }
        }
    };

    public static void connectGoogleApiClient() {
        googleApiClient.connect();
    }

    // Disconnects from every discovered room and empties that list, then from the joined room;
    // advertising stops and the API client disconnects only while it is connected.
    public static void disconnectGoogleApiClient() {
        // clear room list
        for (String[] roomIdName : listRoomIdName) {
            Nearby.Connections.disconnectFromEndpoint(googleApiClient, roomIdName[0]);
        }
        listRoomIdName.clear();

        // reset connection status
        if ( roomIdName != null) {
            Nearby.Connections.disconnectFromEndpoint(googleApiClient, roomIdName[0]);
        }

        if (googleApiClient != null && googleApiClient.isConnected()) {
            closeRoom();
            googleApiClient.disconnect();
        }
    }

    // Either overload sets the context that isConnectedToWifi and startRoomDiscovery read.
    public static void init(Context context, Activity activity) {
        CreativeNearby.context = context;
        CreativeNearby.activity = activity;
    }

    private static Handler handler = null;

    // The handler set here receives a copy of every log line through handling.
    public static void init(Context ctx, Handler hndlr) {
        context = ctx;
        handler = hndlr;
    }

    // Each line goes to logcat under the APP_NAME tag, to native code and, when a handler is set,
    // to that handler.
    private static void log(String msg) {
        Log.d(APP_NAME, msg);
        nativeLog(msg);
        handling(msg);
    }

    private static void log(String msg, Exception e) {
        Log.d(APP_NAME, msg, e);
        nativeLog(msg);
        handling(msg);
    }

    private static void handling(String msg) {
        if (handler != null) {
            // Posts a message with what 0, both args -1 and the text as obj.
            handler.obtainMessage(0, -1, -1, msg).sendToTarget();
        }
    }


    // These are bound to a native library that must be loaded before any listener fires, or the
    // call throws UnsatisfiedLinkError.
    public static native void nativeLog(String msg);
    public static native void onServiceStarted();
    public static native void onServiceFailed(int errorCode);
    public static native void onStartRoomResult(boolean roomStarted);
    public static native void onAcceptingClient(String endpointID, String endpointName);
    public static native void onStartDiscoveryResult(boolean roomFound);
    public static native void onConnectingResult(boolean roomConnected);
    public static native void onMessageReceived(String endpointID, String msg);
    public static native void onDisconnected(int code);

    private static String APP_ID = "EDUCAN3@RBY";
    private static String APP_NAME = "Ludo";
    private static int MAX_CLIENT = 4;
    // Entries are {endpointId, endpointName} in accept order; that order gives the codes sent by
    // onDisconnected.
    private static List<String[]> listClientIdName = new ArrayList<String[]>();
    private static boolean roomMaster = false;
    private static boolean roomStarted = false;
    private static long ADVERTISE_TIMEOUT = 30000;
    private static long DISCOVER_TIMEOUT = 5000;
    private static boolean discovering = false;
    // Entries are {endpointId, endpointName} for rooms found while discovering.
    private static List<String[]> listRoomIdName = new ArrayList<String[]>();
    private static boolean connectedToRoom = false;
    // The joined room's {endpointId, endpointName}; joinRoom sets it before the reply arrives, so
    // it stays non-null while a request is pending or after it fails, until resetClientState
    // clears it.
    private static String[] roomIdName = null;

    public static String getAppId(){
        return APP_ID;
    }

    public static String getAppName(){
        return APP_NAME;
    }

    public static int getMaxClient(){
        return MAX_CLIENT;
    }

    public static void setAppId(String id){
        APP_ID = id;
    }

    public static void setAppName(String name){
        APP_NAME = name;
    }

    public static void setMaxClient(int count){
        MAX_CLIENT = count;
    }

    public static boolean isConnectedToWifi(){
        // Returns false when there is no active network; otherwise true only if the active network
        // is Wi-Fi and connected or connecting.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        return (mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI && mWifi.isConnectedOrConnecting());
    }

    public static void resetWifiState() {
        // reset server and client state
        log("resetting");

        // Host state is reset first, then client state.
        resetServerState();
        resetClientState();
    }

    public static void reconnectGoogleApiClient() {
        googleApiClient.reconnect();
    }

    // Runs its steps whether or not this device is hosting: every accepted client is disconnected
    // and forgotten, and advertising is stopped.
    public static void resetServerState() {
        if( isServer()){
            log("Reset server state...");
            roomMaster = false;
        }

        if (listClientIdName.size() > 0) {
            log("DC from all clients.");
            for (String[] clientIdName : listClientIdName) {
                Nearby.Connections.disconnectFromEndpoint(googleApiClient, clientIdName[0]);
            }
            listClientIdName.clear();
        }

        closeRoom();
    }

    public static boolean isServer() {
        return roomMaster;
    }

    public static boolean isRoomStarted() {
       return roomStarted;
    }

    // Starting the room stops advertising and makes the request listener reject newcomers; passing
    // false does not restart advertising.
    public static void setRoomStarted(boolean started){
        roomStarted = started;
        if(started) {
            closeRoom();
        }
    }

    public static void setAdvertiseTimeout(int timeout) {
        ADVERTISE_TIMEOUT = timeout;
    }


    public static void createRoom(String serverName) {
        log("Start advertising");
        // isServer stays false until the asynchronous result below succeeds.
        PendingResult<Connections.StartAdvertisingResult> pendingResult = Nearby.Connections.startAdvertising(googleApiClient,
                serverName, null, 0, connectionRequestListener);

        pendingResult.setResultCallback(new ResultCallback<Connections.StartAdvertisingResult>() {
            @Override
            public void onResult(@NonNull Connections.StartAdvertisingResult startAdvertisingResult) {
                if(startAdvertisingResult.getStatus().isSuccess()){
                    log("Advertising success: " + startAdvertisingResult.getLocalEndpointName());
                    roomMaster = true;
                }else{
                    int statusCode = startAdvertisingResult.getStatus().getStatusCode();
                    log("Advertising failed code: " + statusCode + " : " + startAdvertisingResult.getStatus());
                    roomMaster = false;
                }
                // Native code gets the outcome on success and on failure.
                onStartRoomResult(roomMaster);
            }
        });
    }

    public static void closeRoom() {
        log("Stop advertising.");
        Nearby.Connections.stopAdvertising(googleApiClient);
    }

    private static void acceptClient(final String endpointID, final String endpointName) {
        log("Accepting client " + endpointID + ":" + endpointName);
        // The host answers with APP_ID bytes, which joinRoom's response callback checks; the
        // client is recorded and announced only after the accept succeeds.
        Nearby.Connections.acceptConnectionRequest(googleApiClient, endpointID,
                APP_ID.getBytes(), messageListener).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if(status.isSuccess()){
                    log("Success accepting client " + endpointName);
                    String[] clientIdName = {endpointID, endpointName};
                    listClientIdName.add(clientIdName);
                    onAcceptingClient(endpointID, endpointName);
                }else{
                    log("Failed accepting client " + endpointName);
                }

            }
        });
    }

    private static void rejectClient(String endPointID) {
        log("Rejecting client " + endPointID);
        Nearby.Connections.rejectConnectionRequest(googleApiClient, endPointID);
    }

    public static void setDiscoverTimeout(int timeout) {
        DISCOVER_TIMEOUT = timeout;
    }

    public static int getDiscoverTimeout() {
        return (int) DISCOVER_TIMEOUT;
    }

    public static boolean isDiscoveringRoom() {
        return discovering;
    }

    public static void startRoomDiscovery(){
        // The service id comes from a string resource, so init must have set the context.
        String serviceID = context.getString(com.keonggames.ludofamilyboardgame.R.string.service_id);
        log("Start discovery.");
        Nearby.Connections.startDiscovery(googleApiClient, serviceID,
                0, endpointDiscoveryListener).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                if(status.isSuccess()){
                    log("Discovery started.");
                    discovering = true;
                }else{
                    int statusCode = status.getStatusCode();
                    // This status code, logged as already discovering, is treated like success so
                    // native code is told discovery is running.
                    if(statusCode == 8002){
                        log("Already discovering");
                        discovering = true;
                    }else {
                        log("Failed to start discovery code: " + statusCode + " : " + status);
                        discovering = false;
                    }
                }
                onStartDiscoveryResult(discovering);
            }
        });
    }

    // Stopping disconnects and reconnects the whole API client, which also drops discovered rooms,
    // the joined room and advertising; onConnected then fires onServiceStarted again.
    public static void stopRoomDiscovery(){
        log("Stop discovering.");
        discovering = false;
        disconnectGoogleApiClient();
        connectGoogleApiClient();
    }

    public static int getRoomCount() {
        return listRoomIdName.size();
    }

    public static String getRoomIdByIndex(int index) {
        // An index at or past the end gives an empty string; a negative index still reaches
        // ArrayList.get and throws IndexOutOfBoundsException.
        return index < listRoomIdName.size() ? listRoomIdName.get(index)[0] : "";
    }

    public static String getRoomNameByIndex(int index) {
        return index < listRoomIdName.size() ? listRoomIdName.get(index)[1] : "";
    }

    public static boolean isConnectedToRoom() {
        return connectedToRoom;
    }

    public static void resetClientState() {
        // drop the connection to the joined room
        if (isConnectedToRoom()) {
            log("Reset client state...");
            connectedToRoom = false;
        }

        if (roomIdName != null) {
            log("DC from room.");
            Nearby.Connections.disconnectFromEndpoint(googleApiClient, roomIdName[0]);
            roomIdName = null;
        }
    }

    public static void joinRoom(String endpointID, String endpointName) {
        // Stored before the request so resetClientState and sendMessage can reach this room even
        // while the request is pending.
        roomIdName = new String[2];
        roomIdName[0]= endpointID;
        roomIdName[1]= endpointName;

        log("Connecting to room " + endpointID + "#" + endpointName);
        Nearby.Connections.sendConnectionRequest(googleApiClient, null, endpointID, APP_ID.getBytes(),
                new Connections.ConnectionResponseCallback() {
                    @Override
                    public void onConnectionResponse(String endpointID, Status status, byte[] bytes) {
                        String message = new String(bytes);
                        // Joining succeeds only when the status succeeds and the host's reply
                        // equals this side's APP_ID, which acceptClient sends.
                        if(status.isSuccess() && message.equals(APP_ID)){
                            connectedToRoom = true;
                            log("Connected to room " + endpointID + " with msg: " + message);
                        }else{
                            connectedToRoom = false;
                            log("Failed to connect room " + endpointID + " with msg: " + message);
                        }
                        onConnectingResult(connectedToRoom);
                    }
                }, messageListener);
    }

    public static void sendMessage(String message) {
        if( isServer()){
            // As host, relays with a sender id compared against each client id, so every client
            // whose id differs from it receives the message.
            relayMessage(message, "I_AM_SERVER");
        }else{
            if (roomIdName != null) {
                log("Send message to server " + roomIdName[0] + ": " + message);
                sendMessageWithTarget(message, roomIdName[0]);
            }
        }
    }

    // On the host, forwards to every accepted client except senderId, so passing the endpoint id
    // from onMessageReceived keeps the sender from getting its own message back; on a client it
    // just sends to the joined room.
    public static void relayMessage(String message, String senderId) {
        if( isServer()) {
            log("Relay message: " + message);
            for (String[] clientIdName : listClientIdName) {
                if (!clientIdName[0].equals(senderId)) {
                    log("Relay to: " + clientIdName[0]);
                    sendMessageWithTarget(message, clientIdName[0]);
                }
            }
        }else{
            if (roomIdName != null) {
                log("Send message to server " + roomIdName[0] + ": " + message);
                sendMessageWithTarget(message, roomIdName[0]);
            }
        }
    }

    public static void sendMessageWithTarget(String message, String endPointId){
        // Sent reliably as default-charset bytes, matching the decoding in messageListener.
        Nearby.Connections.sendReliableMessage(googleApiClient, endPointId, message.getBytes());
    }

    // Call on the activity's UI thread, as Android dialogs require.
    public static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .create().show();
    }

}
