/*
 * Tests CreativeNearby's rooms against peers, which are separate GoogleApiClient instances in the
 * same Robolectric process that use the Nearby Connections API directly. Before each test, a fresh
 * activity is built and CreativeNearby is re-initialized with a Handler that records each message
 * into seen. Its static room state is then reset and its client is reconnected, and after the test
 * every client disconnects. Endpoint ids are read back from CreativeNearby's log lines under the
 * app's name. Peers host, discover and request through the helpers, and what they receive is
 * recorded too.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.Connections;
import com.zenlavex.wrapper.CreativeNearby;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    private AppActivity activity;
    /**
     * Every peer made is kept here so that leave() can disconnect it.
     */
    private final List<GoogleApiClient> peers = new ArrayList<GoogleApiClient>();
    /** What the peers saw, and the messages that reached the app's Handler. */
    private final List<String> seen = new ArrayList<String>();
    /** The app's endpoint id, as a peer's room saw it in the app's request. */
    private String appEndpoint;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // This replaces the handler given in onCreate, so each message's obj lands in seen as
        // "handler <obj>".
        CreativeNearby.init(activity, new Handler(Looper.getMainLooper(), message -> seen.add("handler " + message.obj)));
        // CreativeNearby's state is static and survives the previous test, so it is reset. The
        // room is set to not started, the limit to 4 clients, and resetWifiState drops any old
        // links.
        CreativeNearby.setRoomStarted(false);
        CreativeNearby.setMaxClient(4);
        CreativeNearby.resetWifiState();
        // Disconnecting before connecting gives each test a fresh connection. idle() then lets
        // onConnected run before the test starts.
        CreativeNearby.disconnectGoogleApiClient();
        CreativeNearby.connectGoogleApiClient();
        idle();
    }

    @After
    public void leave() {
        CreativeNearby.googleApiClient.disconnect();
        for (GoogleApiClient peer : peers) peer.disconnect();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String log() {
        StringBuilder lines = new StringBuilder();
        // The log tag is the app name, the same one that clientId and the tests search.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CreativeNearby.getAppName())) lines.append(item.msg).append('\n');
        return lines.toString();
    }

    private GoogleApiClient peer() {
        GoogleApiClient peer = new GoogleApiClient.Builder(activity).addApi(Nearby.CONNECTIONS_API).build();
        // Connecting completes only on the looper, so the peer is idled before it is used.
        peer.connect();
        idle();
        peers.add(peer);
        return peer;
    }

    /** A client's endpoint id, as the app's room logged its request. */
    private static String clientId(String name) {
        // A request is logged as "<endpointId>:<name> trying to connect with code: <appId>". For
        // "ep1:first trying to connect with code: X", the name "first" gives "ep1". Null means no
        // request from that name was logged.
        for (String line : log().split("\n")) {
            if (line.endsWith(":" + name + " trying to connect with code: " + CreativeNearby.getAppId())) return line.split(":")[0];
        }
        return null;
    }

    private Connections.MessageListener recorder(final String name) {
        return new Connections.MessageListener() {
            @Override
            public void onMessageReceived(String endpointId, byte[] payload, boolean isReliable) {
                // Entries read "<name> got <payload>" and "<name> disconnected", which the tests
                // match as whole strings.
                seen.add(name + " got " + new String(payload));
            }

            @Override
            public void onDisconnected(String endpointId) {
                seen.add(name + " disconnected");
            }
        };
    }

    /** Starts the peer's discovery; found and lost rooms are recorded. */
    private List<String> discover(GoogleApiClient peer) {
        final List<String> rooms = new ArrayList<String>();
        Nearby.Connections.startDiscovery(peer, activity.getString(com.keonggames.ludofamilyboardgame.R.string.service_id), 0,
                new Connections.EndpointDiscoveryListener() {
                    @Override
                    public void onEndpointFound(String endpointId, String serviceId, String endpointName) {
                        // The list holds the rooms the peer can currently see: found ones are
                        // added and lost ones removed.
                        rooms.add(endpointId);
                    }

                    @Override
                    public void onEndpointLost(String endpointId) {
                        rooms.remove(endpointId);
                    }
                });
        idle();
        return rooms;
    }

    /** Sends the peer's request to the room; the answer's status code lands in the returned array. */
    private int[] request(GoogleApiClient peer, String room, String name, String payload) {
        // -1 stays until the response arrives on the looper. A success whose reply is the app id
        // gives 0; otherwise the code is the status's code, such as STATUS_CONNECTION_REJECTED.
        final int[] answer = {-1};
        Nearby.Connections.sendConnectionRequest(peer, name, room, payload.getBytes(),
                new Connections.ConnectionResponseCallback() {
                    @Override
                    public void onConnectionResponse(String endpointId, Status status, byte[] bytes) {
                        answer[0] = status.isSuccess() && new String(bytes).equals(CreativeNearby.getAppId()) ? 0 : status.getStatusCode();
                    }
                }, recorder(name));
        return answer;
    }

    /** The peer hosts a room that accepts (echoing APP_ID) or rejects every request; returns its id. */
    private String host(final GoogleApiClient peer, String room, final boolean accept) {
        Nearby.Connections.startAdvertising(peer, room, null, 0, new Connections.ConnectionRequestListener() {
            @Override
            public void onConnectionRequest(String endpointId, String endpointName, byte[] payload) {
                // The last requester's id is kept so that a test can send to the app as the room's
                // host.
                appEndpoint = endpointId;
                if (accept) Nearby.Connections.acceptConnectionRequest(peer, endpointId, CreativeNearby.getAppId().getBytes(), recorder(room));
                else Nearby.Connections.rejectConnectionRequest(peer, endpointId);
            }
        });
        // The app's discovery is started so that the room reaches its list. The last index is
        // returned: with one room found, that is index 0.
        CreativeNearby.startRoomDiscovery();
        idle();
        return CreativeNearby.getRoomIdByIndex(CreativeNearby.getRoomCount() - 1);
    }

    @Test
    public void serviceConnectsReconnectsAndDisconnects() {
        assertTrue(log().contains("onConnected google api client"));
        CreativeNearby.reconnectGoogleApiClient();
        idle();
        // Splitting on the phrase gives one more part than it has occurrences. Two means one from
        // start() and one from the reconnect.
        assertEquals(2, log().split("onConnected google api client").length - 1);

        GoogleApiClient peer = peer();
        host(peer(), "PeerRoom", true);
        CreativeNearby.createRoom("Host");
        idle();
        List<String> rooms = discover(peer);
        // The peer sees both PeerRoom and the app's own "Host", while the app lists only PeerRoom.
        assertEquals(2, rooms.size());
        assertEquals(1, CreativeNearby.getRoomCount());

        CreativeNearby.disconnectGoogleApiClient();
        idle();
        assertEquals(0, CreativeNearby.getRoomCount());
        // Disconnecting empties the app's list and withdraws its "Host" room, so the peer is left
        // with PeerRoom alone.
        assertEquals(1, rooms.size());
        assertFalse(CreativeNearby.googleApiClient.isConnected());
    }

    @Test
    public void hostAcceptsOnlyTheAppWhileTheRoomHasSpaceAndIsOpen() {
        CreativeNearby.createRoom("Host");
        idle();
        assertTrue(CreativeNearby.isServer());
        GoogleApiClient first = peer(), second = peer();
        List<String> rooms = discover(second);
        String room = rooms.get(0);

        int[] accepted = request(first, room, "first", CreativeNearby.getAppId());
        // A payload other than the app id is rejected.
        int[] wrongApp = request(second, room, "second", "OTHER");
        idle();
        assertEquals(0, accepted[0]);
        assertEquals(Connections.STATUS_CONNECTION_REJECTED, wrongApp[0]);

        // A limit of 1 with "first" already joined leaves no space.
        CreativeNearby.setMaxClient(1);
        int[] full = request(second, room, "second", CreativeNearby.getAppId());
        idle();
        assertEquals(Connections.STATUS_CONNECTION_REJECTED, full[0]);

        CreativeNearby.setMaxClient(4);
        int[] started = request(second, room, "second", CreativeNearby.getAppId());
        // The request is sent first but handled only on idle(), after the room has started, so it
        // is refused. Starting also withdraws the room from discovery.
        CreativeNearby.setRoomStarted(true);
        idle();
        assertEquals(Connections.STATUS_CONNECTION_REJECTED, started[0]);
        assertTrue(rooms.isEmpty());
    }

    @Test
    public void discoveryListsRoomsOnceAndDropsLostOnes() throws Exception {
        GoogleApiClient peer = peer();
        String room = host(peer, "PeerRoom", true);
        assertEquals(1, CreativeNearby.getRoomCount());
        assertEquals("PeerRoom", CreativeNearby.getRoomNameByIndex(0));
        // An index past the end gives an empty string, not an exception.
        assertEquals("", CreativeNearby.getRoomIdByIndex(1));
        assertEquals("", CreativeNearby.getRoomNameByIndex(1));

        java.lang.reflect.Field field = CreativeNearby.class.getDeclaredField("endpointDiscoveryListener");
        field.setAccessible(true);
        ((Connections.EndpointDiscoveryListener) field.get(null)).onEndpointFound(room, "service", "Renamed");
        assertEquals(1, CreativeNearby.getRoomCount());
        assertEquals("Renamed", CreativeNearby.getRoomNameByIndex(0));

        CreativeNearby.startRoomDiscovery();
        idle();
        assertTrue(log().contains("Already discovering"));
        assertTrue(CreativeNearby.isDiscoveringRoom());

        Nearby.Connections.stopAdvertising(peer);
        idle();
        assertEquals(0, CreativeNearby.getRoomCount());

        CreativeNearby.stopRoomDiscovery();
        idle();
        assertFalse(CreativeNearby.isDiscoveringRoom());
        // Stopping discovery leaves the client connected.
        assertTrue(CreativeNearby.googleApiClient.isConnected());
    }

    @Test
    public void joinedRoomExchangesMessages() {
        GoogleApiClient peer = peer();
        String room = host(peer, "PeerRoom", true);
        CreativeNearby.joinRoom(room, "PeerRoom");
        idle();
        assertTrue(CreativeNearby.isConnectedToRoom());

        CreativeNearby.sendMessage("roll 6");
        Nearby.Connections.sendReliableMessage(peer, appEndpoint, "move".getBytes());
        idle();
        assertTrue(seen.contains("PeerRoom got roll 6"));
        assertTrue(log().contains(": move"));
        // A message from the host is logged and handed to the Handler as an obj ending in ":
        // move".
        assertTrue(seen.toString(), seen.stream().anyMatch(line -> line.startsWith("handler ") && line.endsWith(": move")));
    }

    @Test
    public void rejectedJoinLeavesTheRoomUnjoined() {
        String room = host(peer(), "Closed", false);
        CreativeNearby.joinRoom(room, "Closed");
        idle();
        assertFalse(CreativeNearby.isConnectedToRoom());
    }

    /** The app hosts a room that the peers "first" and "second" join; returns the first. */
    private GoogleApiClient hostTwoClients() {
        CreativeNearby.createRoom("Host");
        idle();
        GoogleApiClient first = peer(), second = peer();
        // The id that "first" discovered also serves for "second"'s request.
        String room = discover(first).get(0);
        request(first, room, "first", CreativeNearby.getAppId());
        request(second, room, "second", CreativeNearby.getAppId());
        idle();
        return first;
    }

    @Test
    public void hostSendsToEveryClientAndRelaySkipsTheSender() {
        hostTwoClients();

        CreativeNearby.sendMessage("start");
        // Relaying with the sender's id sends to every other client, so "first" does not get its
        // own move back.
        CreativeNearby.relayMessage("first moved", clientId("first"));
        idle();
        assertTrue(seen.contains("first got start"));
        assertTrue(seen.contains("second got start"));
        assertTrue(seen.contains("second got first moved"));
        assertFalse(seen.contains("first got first moved"));
    }

    @Test
    public void leavingClientsAreReportedAndResetDropsEveryLink() {
        GoogleApiClient first = hostTwoClients();
        // Here the app both hosts "Host" and joins "Other" as a client, so the reset below must
        // drop both kinds of link.
        String joined = host(peer(), "Other", true);
        CreativeNearby.joinRoom(joined, "Other");
        idle();

        String firstId = clientId("first");
        first.disconnect();
        idle();
        // The leaving client's id and "removing..." are logged as one message with an embedded
        // newline.
        assertTrue(log().contains(firstId + " is disconnected.\nremoving..."));

        CreativeNearby.resetWifiState();
        idle();
        assertTrue(seen.contains("second disconnected"));
        assertTrue(seen.contains("Other disconnected"));
        assertFalse(CreativeNearby.isServer());
        assertFalse(CreativeNearby.isConnectedToRoom());
    }

    @Test
    public void wifiCountsOnlyWhileConnected() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default network does not count. Only an active TYPE_WIFI network in the CONNECTED
        // state does.
        assertFalse(CreativeNearby.isConnectedToWifi());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(CreativeNearby.isConnectedToWifi());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(CreativeNearby.isConnectedToWifi());
    }
}
