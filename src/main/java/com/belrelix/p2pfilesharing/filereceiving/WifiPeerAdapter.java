/*
 * Adapts a list of Wi-Fi Direct peer devices to list rows, each showing a peer icon, the device
 * name and its MAC address. The list is held by reference, so changes to it show only after
 * notifyDataSetChanged.
 */
package com.belrelix.p2pfilesharing.filereceiving;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.wifi.p2p.WifiP2pDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.p2pfilesharing.R;

import java.util.ArrayList;

public class WifiPeerAdapter extends BaseAdapter
{
    private Activity mActivity;
    private ArrayList<WifiP2pDevice> mWifiP2pDevices;

    public WifiPeerAdapter(Activity activity, ArrayList<WifiP2pDevice> devices)
    {
        mActivity = activity;
        mWifiP2pDevices = devices;
    }

    @Override
    public int getCount()
    {
        return mWifiP2pDevices.size();
    }

    @Override
    public Object getItem(int i)
    {
        return mWifiP2pDevices.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position serves as the id, so an id names a device only while the list order holds.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        View itemView = view;
        // The device is read before any inflating, so an out-of-range position throws before a
        // view is made.
        WifiP2pDevice wifiP2pDevice = mWifiP2pDevices.get(i);

        if (itemView == null)
        {
            LayoutInflater newInflater = mActivity.getLayoutInflater();
            // The row is inflated without a parent, hence the InflateParams suppression. Reused
            // rows skip this step but still have all three widgets refilled.
            itemView = newInflater.inflate(R.layout.layout_item_peer, null);
        }

        ImageView imageView = (ImageView)itemView.findViewById(R.id.imageViewImage);
        TextView textViewName = (TextView)itemView.findViewById(R.id.textViewName);
        TextView textViewMacAddr = (TextView)itemView.findViewById(R.id.textViewMacAddr);

        imageView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.p2p_icon));
        textViewName.setText(wifiP2pDevice.deviceName);
        textViewMacAddr.setText(wifiP2pDevice.deviceAddress);

        return itemView;
    }
}
