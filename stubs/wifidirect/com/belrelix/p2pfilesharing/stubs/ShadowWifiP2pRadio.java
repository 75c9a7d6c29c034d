// Stand-in for the Wi-Fi Direct radio and the other phone, which this machine does not have: a
// Robolectric shadow of WifiP2pManager on top of Robolectric's own (initialize, connect,
// requestConnectionInfo, removeGroup). It finds the peers that a run or test put in range, and on
// connect forms the group as the phone does, with this machine's loopback address as the group
// owner, so a transfer runs end to end on one machine. Compiled with the tests and registered in
// robolectric.properties.
package com.belrelix.p2pfilesharing.stubs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.net.InetAddress;
import java.util.ArrayList;

@Implements(WifiP2pManager.class)
public class ShadowWifiP2pRadio extends ShadowWifiP2pManager {
    private static final ArrayList<WifiP2pDevice> sPeersInRange = new ArrayList<>();
    private static Handler sHandler;

    /** Another phone comes within reach of the radio, which says that the peers changed. */
    public static void putInRange(String name, String address) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        sPeersInRange.add(device);
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
    }

    /** The user switches Wi-Fi Direct on or off in the phone's settings. */
    public static void switchWifiDirect(boolean on) {
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_STATE,
                on ? WifiP2pManager.WIFI_P2P_STATE_ENABLED : WifiP2pManager.WIFI_P2P_STATE_DISABLED));
    }

    @Resetter
    public static void reset() {
        ShadowWifiP2pManager.reset();
        sPeersInRange.clear();
    }

    @Implementation
    protected WifiP2pManager.Channel initialize(Context context, Looper looper, WifiP2pManager.ChannelListener listener) {
        sHandler = new Handler(looper);
        return super.initialize(context, looper, listener);
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, final WifiP2pManager.ActionListener listener) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
                broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
            }
        });
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, final WifiP2pManager.PeerListListener listener) {
        final WifiP2pDeviceList peers = new WifiP2pDeviceList(new ArrayList<>(sPeersInRange));
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPeersAvailable(peers);
            }
        });
    }

    @Implementation
    protected void connect(final WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        super.connect(channel, config, listener);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                WifiP2pInfo group = new WifiP2pInfo();
                group.groupFormed = true;
                group.groupOwnerAddress = InetAddress.getLoopbackAddress();
                changeConnection(channel, group, NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
            }
        });
    }

    @Implementation
    protected void removeGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        super.removeGroup(channel, listener);
        changeConnection(channel, new WifiP2pInfo(), NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
    }

    private void changeConnection(WifiP2pManager.Channel channel, WifiP2pInfo group,
                                  NetworkInfo.DetailedState detailedState, NetworkInfo.State state) {
        setConnectionInfo(channel, group);
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(detailedState,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, state);
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, networkInfo)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, group));
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
