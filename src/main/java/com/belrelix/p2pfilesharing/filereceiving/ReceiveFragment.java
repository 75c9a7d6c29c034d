/*
 * Shows the files received over Wi-Fi Direct and drives the receiving side of a transfer. The same
 * FileReceive list object is handed to the adapter, the file reader, the receive thread and the
 * writer's copy step. It is loaded from the saved path when the view is made, then written back
 * and cleared in onDestroy. An UPLOAD_BUTTON message starts a transfer: it opens a P2P channel,
 * registers a connection receiver and then asks to connect. Once a group forms, the receiver
 * removes itself and starts a FileReceiveThread aimed at the group owner's address. Taps open a
 * file and long presses show its details.
 */
package com.belrelix.p2pfilesharing.filereceiving;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belrelix.p2pfilesharing.R;
import com.belrelix.p2pfilesharing.common.Common;
import com.belrelix.p2pfilesharing.help.SourceManager;
import com.belrelix.p2pfilesharing.program.IMainToFragmentComm;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;

public class ReceiveFragment extends Fragment implements
        IMainToFragmentComm,
        AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener
{
    public final static String FRAGMENT_NAME = "FILE_RECEIVE_FRAGMENT";

    /**
     * createInstance returns this instance every time it is called, but the public constructor
     * used by the fragment manager builds separate instances that are not stored here.
     */
    private static ReceiveFragment mInstance = null;
    private Activity mActivity;

    private WifiP2pManager.Channel mWifiChannel;
    private WifiP2pManager mWifiP2pManager;
    private ArrayList<FileReceive> mFileReceives;
    private ReceiveAdapter mAdapter;
    /**
     * The reader in onCreateView and the writer in onDestroy both use this path, so the list that
     * is restored is the list that was saved.
     */
    private String mDownloadSdPath;
    /**
     * This is null exactly when no connection receiver is registered, because register and
     * unregister keep it so. The connection callback checks it to tell whether its request is
     * still active.
     */
    private BroadcastReceiver mConnectionChangedRecv;
    private AdView mAdView;

    /**
     * There is only one instance per process. Later calls return that first instance, and
     * onAttach gives it the activity that it is shown in.
     */
    public static ReceiveFragment createInstance(Activity activity)
    {
        if (mInstance == null)
        {
            mInstance = new ReceiveFragment(activity);
        }

        return mInstance;
    }

    /**
     * The fragment manager calls this when it brings the fragment back with a recreated activity.
     */
    public ReceiveFragment()
    {
        this(null);
    }

    /**
     * With a null activity, mActivity stays null until onAttach sets it to the hosting activity.
     */
    private ReceiveFragment(Activity activity)
    {
        mActivity = activity;
        mFileReceives = new ArrayList<>();
        mDownloadSdPath = Common.SAVED_DOWNLOADS_PATH;
        mWifiP2pManager = null;
        mWifiChannel = null;
        mConnectionChangedRecv = null;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // The adapter, the reader and the receive thread are all given the mFileReceives list
        // object itself.
        mAdapter = new ReceiveAdapter(mActivity, mFileReceives);
        View view = inflater.inflate(R.layout.fragment_downloads, null);

        ListView listView = (ListView) view.findViewById(R.id.listViewDownloads);
        listView.setAdapter(mAdapter);
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);

        // Restore list items from file.
        FileReceiveReader fileReceiveReader =
                new FileReceiveReader(mActivity, mAdapter, mFileReceives);
        fileReceiveReader.execute(mDownloadSdPath);

        // mAdView is looked up only here, so loadAdMobBanner depends on onCreateView having run,
        // which the lifecycle does before onResume.
        mAdView = (AdView)view.findViewById(R.id.adView);
        return view;
    }

    private void loadAdMobBanner()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                // The Ad was loaded. Do nothing.
            }

            @Override
            public void onAdFailedToLoad(int i)
            {
                // The Ad failed to be loaded. Do nothing.
            }

            @Override
            public void onAdOpened()
            {
                // Ad opened. Do nothing.
            }

            @Override
            public void onAdLeftApplication()
            {
                // Some other application was launched.
                // Do nothing.
            }

            @Override
            public void onAdClosed()
            {
                // Ad closed.
                // Do nothing.
            }
        });
    }

    /**
     * The receiver captures digits and passes it to the receiving thread once a group forms.
     */
    private void registerConnChangedRecv(final String digits)
    {
        // A receiver left by an earlier request that formed no group is replaced.
        unregisterConnChangedRecv();

        // Called when the connection state between the peers changes.
        mConnectionChangedRecv = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The connection-changed broadcast carries the peer network state in this extra.
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // The group details are requested only once connected. Every broadcast that is not
                // a connected state shows the failure toast, except the last state that registering
                // hands over at once.
                if (networkInfo.isConnected())
                {
                    // Connection info arrives later on the channel's main looper, so several of
                    // these requests can be pending when one of them reports a formed group.
                    mWifiP2pManager.requestConnectionInfo(mWifiChannel, new WifiP2pManager.ConnectionInfoListener()
                    {
                        @Override
                        public void onConnectionInfoAvailable(WifiP2pInfo info)
                        {
                            // The receiver is removed before the thread starts, so later
                            // connection broadcasts, and answers to those that came before this
                            // one, cannot start a second receiving thread.
                            if (info.groupFormed && mConnectionChangedRecv != null)
                            {
                                // This peer listens to the group owner and receives data.
                                unregisterConnChangedRecv();

                                // The owner address comes from the connection info, not from the
                                // MAC address that connect was given.
                                Thread thread = new FileReceiveThread(
                                        mWifiP2pManager,
                                        mWifiChannel,
                                        mActivity,
                                        mFileReceives,
                                        mAdapter,
                                        info.groupOwnerAddress.getHostAddress(),
                                        digits);
                                thread.start();
                            }
                        }
                    });
                }
                else if (!isInitialStickyBroadcast())
                {
                    Toast.makeText(mActivity.getApplicationContext(),
                            mActivity.getResources().getString(R.string.cant_connect_to_peer),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        // This runs before connect is called, so the state change caused by that connect request
        // reaches this receiver.
        mActivity.registerReceiver(mConnectionChangedRecv, new IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
    }

    /**
     * It does nothing when no receiver is registered, so callers need no check. Clearing the field
     * is what the connection callback tests.
     */
    private void unregisterConnChangedRecv()
    {
        if (mConnectionChangedRecv != null)
        {
            mActivity.unregisterReceiver(mConnectionChangedRecv);
            mConnectionChangedRecv = null;
        }
    }

    /**
     * Each call replaces the manager and channel fields, so later receiver callbacks and connect
     * calls read whichever channel is current. Callbacks run on the activity's main looper, and a
     * dropped channel is reopened the same way.
     */
    private void wifiDirectInitialize()
    {
        mWifiP2pManager = (WifiP2pManager)mActivity.getSystemService(Context.WIFI_P2P_SERVICE);
        mWifiChannel = mWifiP2pManager.initialize(mActivity.getApplicationContext(),
                mActivity.getMainLooper(), new WifiP2pManager.ChannelListener()
                {
                    @Override
                    public void onChannelDisconnected()
                    {
                        wifiDirectInitialize();
                    }
                });
    }

    @Override
    public void onMsgFromMainToFragment(String action, String value, Bundle bundle)
    {
        // Only UPLOAD_BUTTON is acted on, and any other action has no effect.
        switch(action)
        {
            case "UPLOAD_BUTTON":
                String macAddr = bundle.getString(DiscoverPeersActivity.HOST_ADDRESS_KEY);
                String digits = bundle.getString(DiscoverPeersActivity.DIGITS_KEY);

                // Connect to peer (group owner) and then accept uploads.
                wifiDirectInitialize();
                // The receiver is registered before connect so the broadcast for this request is
                // not missed. A receiver left from an earlier request is replaced first.
                registerConnChangedRecv(digits);

                WifiP2pConfig p2pConfig = new WifiP2pConfig();
                p2pConfig.deviceAddress = macAddr;
                // Push-button configuration, so no PIN is entered for this connection.
                p2pConfig.wps.setup = WpsInfo.PBC;
                // onSuccess only means the request was accepted. Whether a group forms is learned
                // later through the receiver.
                mWifiP2pManager.connect(mWifiChannel,
                        p2pConfig,
                        new WifiP2pManager.ActionListener()
                {
                    @Override
                    public void onSuccess()
                    {
                        Toast.makeText(mActivity,
                                mActivity.getResources().getString(R.string.connecting_to_peer),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int i)
                    {
                        Toast.makeText(mActivity,
                                mActivity.getResources().getString(R.string.failed_to_connect_to_peer),
                                Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Saving comes first, while the list still holds every row.
        saveListItems();

        // Clear list items.
        clearListItems();

        // A request that formed no group leaves its receiver registered until now.
        unregisterConnChangedRecv();
    }

    private void saveListItems()
    {
        // The list is copied because the writer runs later on a background thread, and onDestroy
        // clears mFileReceives straight after this call.
        ArrayList<FileReceive> fileReceives = new ArrayList<>(mFileReceives);
        FileReceiveWriter writer = new FileReceiveWriter(mActivity, fileReceives);
        writer.execute(mDownloadSdPath);
    }

    private void clearListItems()
    {
        // This clears the shared list object itself, so the adapter and every other holder of it
        // see it empty.
        mFileReceives.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Show info about the download.
        FileReceive fileReceive = mFileReceives.get(position);
        Formatter formatter = new Formatter();

        String fileNameStr = mActivity.getResources().getString(R.string.file_name) + "\n";
        String pathStr = mActivity.getResources().getString(R.string.path) + "\n";
        String dateStr = mActivity.getResources().getString(R.string.receive_date);
        // The name and path labels end in newlines, so the three labels stack into one multi-line
        // format template. Its placeholders take the name, path and date in that order.
        String fileNameTmplt = fileNameStr + pathStr + dateStr;

        String info = formatter.format(
                fileNameTmplt,
                fileReceive.getFileName(),
                fileReceive.getFullPath(),
                fileReceive.getReceivedDate()).toString();

        // Show file info.
        Toast.makeText(mActivity.getApplicationContext(), info, Toast.LENGTH_LONG).show();
        // toString has already taken the text, so closing the Formatter here loses nothing.
        formatter.close();

        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        FileReceive fileReceive = mFileReceives.get(position);

        // Open received file.
        String fullPath = fileReceive.getFullPath() + "/" + fileReceive.getFileName();
        // getFullPath holds the directory and the name is appended after a slash. For example,
        // directory /sdcard/Download and name a.txt give /sdcard/Download/a.txt.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.fromFile(new File(fullPath)));
        // Wrapping the intent in a chooser lets the user pick the app each time instead of relying
        // on a stored default.
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.choose_program_to_open)));
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // ShowNewRecvHandler raises numberOfDownloads by one per received file. The banner loads
        // at counts 0, 3, 6 and so on, so it also loads before any download.
        if (SourceManager.numberOfDownloads % 3 == 0)
        {
            // Load the banner ad when the number of downloads is a multiple of 3.
            loadAdMobBanner();
        }
    }
}
