/*
 * Shows scan results as rows with the network name and a signal-strength icon. It reads the list
 * passed in by reference, so its owner changes that list in place and calls notifyDataSetChanged.
 * The raw signal level is mapped to one of six buckets, and each bucket has its own drawable.
 */
package com.belrelix.p2pfilesharing.fileuploading;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.p2pfilesharing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShowWifiAdapter extends BaseAdapter {

	private ArrayList<ScanResult> mScanResults;
	private Activity mActivity;
	/**
	 * Maps bucket index 0 to 5 to a drawable; its size is also the bucket count passed to
	 * calculateSignalLevel, so a new level needs a new entry here.
	 */
	private Map<Integer, Integer> dictionary;

	public ShowWifiAdapter(Activity activity, ArrayList<ScanResult> scanResults) {

		mActivity = activity;
		mScanResults = scanResults;

		dictionary = new HashMap<Integer, Integer>();
		dictionary.put(0, R.drawable.wifi_level_0);
		dictionary.put(1, R.drawable.wifi_level_1);
		dictionary.put(2, R.drawable.wifi_level_2);
		dictionary.put(3, R.drawable.wifi_level_3);
		dictionary.put(4, R.drawable.wifi_level_4);
		dictionary.put(5, R.drawable.wifi_level_5);
	}

	@Override
	public int getCount() {
		return mScanResults.size();
	}

	@Override
	public Object getItem(int position) {
		return mScanResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row and inflates only when none is offered; the child views are looked
		// up again on every call.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.layout_item_wifi, null);
		}
		TextView textViewSsid = (TextView) convertView
				.findViewById(R.id.textViewSsid);
		ImageView imageViewLevel = (ImageView) convertView
				.findViewById(R.id.imageViewLevel);

		textViewSsid.setText(mScanResults.get(position).SSID);

		// calculateSignalLevel(level, 6) returns 0 to 5, and each of these is a key in dictionary;
		// a very weak signal gives 0 and a strong one gives 5.
		imageViewLevel.setImageResource(dictionary.get(WifiManager
				.calculateSignalLevel(mScanResults.get(position).level,
						dictionary.size())));

		return convertView;
	}
}
