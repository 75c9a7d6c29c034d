/*
 * Lists nearby Wi-Fi Direct peers and returns the chosen peer's address and a typed code to the
 * activity that started it. onCreate registers receivers for peer-list and Wi-Fi Direct state
 * changes, opens a channel and starts discovery. Each peer-list broadcast asks for the current
 * peers and refills the list behind the adapter. Tapping a peer opens a code dialog, and
 * confirming it sets a RESULT_OK intent carrying HOST_ADDRESS_KEY and DIGITS_KEY extras, then
 * finishes. onDestroy unregisters both receivers.
 */
package com.belrelix.p2pfilesharing.filereceiving;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.belrelix.p2pfilesharing.R;
import com.belrelix.p2pfilesharing.common.Common;

import java.util.ArrayList;

public class DiscoverPeersActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private WifiP2pManager.Channel mWifiChannel;
    private WifiP2pManager mWifiP2pManager;

    private ArrayList<WifiP2pDevice> mWifiP2pDevices;
    private WifiPeerAdapter mAdapter;

    private BroadcastReceiver mDiscoverPeersRecv;
    private BroadcastReceiver mWifiP2pStatusRecv;

    /**
     * Extra keys the caller reads from the result intent: the peer's MAC-style device address and
     * the code typed by the user.
     */
    public static String HOST_ADDRESS_KEY = "HOST_ADDRESS";
    public static String DIGITS_KEY = "DIGITS_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_peers);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mWifiP2pDevices = new ArrayList<>();
        mAdapter = new WifiPeerAdapter(this, mWifiP2pDevices);

        ListView peers = (ListView) findViewById(R.id.listViewPeers);
        peers.setAdapter(mAdapter);
        peers.setOnItemClickListener(this);

        // The peers receiver uses mWifiP2pManager and mWifiChannel, which are set only by
        // wifiDirectInitialize below. This order works because broadcasts reach these receivers on
        // the main thread, after onCreate has returned. Discovery must come last because it needs
        // the channel.
        registerDiscoverPeersRecv();
        registerWifiDirectStatusRecv();
        wifiDirectInitialize();
        discoverPeersInitialize();
    }

    private void registerWifiDirectStatusRecv()
    {
        mWifiP2pStatusRecv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra defaults to enabled, so such a broadcast shows the enabled toast
                // instead of sending the user to settings.
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED);
                switch (state)
                {
                    case WifiP2pManager.WIFI_P2P_STATE_ENABLED:
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.wifi_direct_enabled),
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case WifiP2pManager.WIFI_P2P_STATE_DISABLED:
                        // When Wi-Fi Direct is off, the wireless settings screen is opened so the
                        // user can turn it on; discovery is not restarted here.
                        Intent intentSettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intentSettings);
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.enable_wifi_direct),
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        };

        registerReceiver(mWifiP2pStatusRecv, new IntentFilter(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION));
    }

    private void registerDiscoverPeersRecv()
    {
        mDiscoverPeersRecv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast itself carries no list: requestPeers fetches the current peers,
                // and the callback replaces the whole contents so vanished peers drop out and none
                // are listed twice.
                mWifiP2pManager.requestPeers(mWifiChannel, new WifiP2pManager.PeerListListener() {
                    @Override
                    public void onPeersAvailable(WifiP2pDeviceList peers) {
                        mWifiP2pDevices.clear();
                        mAdapter.notifyDataSetChanged();

                        for (WifiP2pDevice device : peers.getDeviceList())
                            mWifiP2pDevices.add(device);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        };

        registerReceiver(mDiscoverPeersRecv, new IntentFilter(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
    }

    private void discoverPeersInitialize()
    {
        mWifiP2pManager.discoverPeers(mWifiChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.discovering_peers),
                        Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onFailure(int reason) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.failed_to_discover_peers),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    private void wifiDirectInitialize()
    {
        mWifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // On disconnect the listener calls this method again, replacing both the manager reference
        // and mWifiChannel, so later requests use the new channel.
        mWifiChannel = mWifiP2pManager.initialize(this.getApplicationContext(), getMainLooper(), new WifiP2pManager.ChannelListener() {
            @Override
            public void onChannelDisconnected() {
                wifiDirectInitialize();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The peer is taken now, as a peers-changed broadcast may rebuild the list while the
        // dialog is open.
        final WifiP2pDevice device = mWifiP2pDevices.get(position);
        final Dialog receiveDialog = new Dialog(this);
        receiveDialog.setTitle(getResources().getString(R.string.receive_dialog_title));
        receiveDialog.setContentView(R.layout.layout_download_dialog);
        final EditText editTextDigits = (EditText)receiveDialog.findViewById(R.id.editTextDigits);
        final Button buttonDigitsOk = (Button)receiveDialog.findViewById(R.id.buttonDigitsOk);
        Button buttonDigitsCancel = (Button)receiveDialog.findViewById(R.id.buttonDigitsCancel);

        // OK starts disabled and the watcher enables it only at exactly NDIGITS characters: with
        // 5, "1234" and "123456" leave it disabled and "12345" enables it. Only the length is
        // checked here.
        buttonDigitsOk.setEnabled(false);
        buttonDigitsOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish so it is not left attached to a finishing
                // activity; the result is then delivered to the caller.
                receiveDialog.dismiss();
                Intent deviceInfo = new Intent();
                Bundle extraDeviceInfo = new Bundle();
                extraDeviceInfo.putString(HOST_ADDRESS_KEY, device.deviceAddress);
                extraDeviceInfo.putString(DIGITS_KEY, editTextDigits.getText().toString());
                deviceInfo.putExtras(extraDeviceInfo);
                setResult(RESULT_OK, deviceInfo);
                finish();
            }
        });

        buttonDigitsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog, so the user can pick another peer from the same
                // list.
                receiveDialog.dismiss();
            }
        });

        editTextDigits.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(editTextDigits.getText().toString().length() == Common.NDIGITS)
                    buttonDigitsOk.setEnabled(true);
                else
                    buttonDigitsOk.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        receiveDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.discover_peers, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if(id == android.R.id.home)
        {
            // Up navigates to the parent activity declared for this one, rather than just
            // finishing.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Both receivers are set in onCreate, so the null checks matter only if onCreate did not
        // reach the registration calls.
        mWifiP2pDevices.clear();
        mAdapter.notifyDataSetChanged();
        if(mDiscoverPeersRecv != null)
            unregisterReceiver(mDiscoverPeersRecv);

        if(mWifiP2pStatusRecv != null)
            unregisterReceiver(mWifiP2pStatusRecv);
    }
}
