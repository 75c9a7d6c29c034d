/*
 * Lets the user pick a Wi-Fi network from a scan and type its password, then returns both to the
 * calling activity. onCreate registers a receiver for scan-complete broadcasts before starting the
 * scan, so early results are not missed. The receiver refills the shared scanResults list that
 * ShowWifiAdapter displays. Tapping a row opens a password dialog whose OK button sets RESULT_OK
 * with SSID and PASSWORD extras and finishes. The receiver is unregistered in onDestroy.
 */
package com.belrelix.p2pfilesharing.fileuploading;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belrelix.p2pfilesharing.R;

import java.util.ArrayList;

public class SearchWifiActivity extends AppCompatActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Extra keys under which the chosen network name and the typed password are returned; the
	 * caller reads the result with these.
	 */
	public static final String SSID = "SSID";
	public static final String PASSWORD = "PASSWORD";

	private WifiManager wifiManager;
	private ListView listViewShowWifis;
	/**
	 * The same list instance is given to the adapter, so filling it in place and notifying
	 * refreshes the view.
	 */
	private ArrayList<ScanResult> scanResults;
	private ShowWifiAdapter adapter;
	private BroadcastReceiver scanResultsReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_wifi);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		scanResults = new ArrayList<ScanResult>();

		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

		registerScanResults();

		wifiManager.startScan();

		// Assigned after the scan starts, but the receiver runs on the main thread and cannot fire
		// until onCreate returns, so adapter is set by then.
		adapter = new ShowWifiAdapter(this, scanResults);

		listViewShowWifis = (ListView) findViewById(R.id.listViewShowWifis);
		listViewShowWifis.setAdapter(adapter);
		listViewShowWifis.setOnItemClickListener(this);
	}

	private void registerScanResults() {

		scanResultsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// Replaces rather than appends, so the list shows the latest scan's full result
				// set.
				scanResults.clear();
				scanResults.addAll(wifiManager.getScanResults());

				adapter.notifyDataSetChanged();
			}
		};
		registerReceiver(scanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	/**
	 * Views of the most recently opened dialog; each row tap replaces them.
	 */
	private EditText editTextPassword;
	private Button buttonPassOk;

	/**
	 * position is final so the OK listener can read the tapped network when clicked; if a newer
	 * scan refills the list first, that index may name a different network.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {

		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getResources().getString(R.string.password_dialog_title));
		dialog.setContentView(R.layout.layout_password_dialog);

		editTextPassword = (EditText) dialog
				.findViewById(R.id.editTextPassword);
		buttonPassOk = (Button) dialog.findViewById(R.id.buttonPassOk);
		buttonPassOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra(SSID, scanResults.get(position).SSID);
				intent.putExtra(PASSWORD, editTextPassword.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		dialog.show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_wifi, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up leaves without calling setResult, so no SSID or password is returned.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in onCreate; a receiver left registered would keep a
		// reference to the destroyed activity.
		unregisterReceiver(scanResultsReceiver);
	}

}
