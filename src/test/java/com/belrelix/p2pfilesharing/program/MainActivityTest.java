package com.belrelix.p2pfilesharing.program;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrelix.p2pfilesharing.R;
import com.belrelix.p2pfilesharing.TestPhone;
import com.belrelix.p2pfilesharing.common.Common;
import com.belrelix.p2pfilesharing.filereceiving.DiscoverPeersActivity;
import com.belrelix.p2pfilesharing.filereceiving.FileReceive;
import com.belrelix.p2pfilesharing.fileuploading.FileTransfer;
import com.belrelix.p2pfilesharing.fileuploading.SearchWifiActivity;
import com.belrelix.p2pfilesharing.fileuploading.TransferStatus;
import com.belrelix.p2pfilesharing.fileuploading.TransferType;
import com.belrelix.p2pfilesharing.help.SourceManager;
import com.belrelix.p2pfilesharing.setting.Setting;
import com.belrelix.p2pfilesharing.setting.SettingsActivity;
import com.belrelix.p2pfilesharing.stubs.ShadowWifiP2pRadio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void freshPhone() throws Exception {
        TestPhone.reset();
    }

    private void start() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
    }

    private FileTransfer upload(File file) {
        shadowOf(mActivity).clickMenuItem(R.id.actionUpload);
        Intent pick = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(TestPhone.mediaUri(file)));
        return uploads(0);
    }

    private ListView list(int id) {
        return (ListView) mActivity.findViewById(id);
    }

    private FileTransfer uploads(int position) {
        return (FileTransfer) list(R.id.listViewTransfer).getAdapter().getItem(position);
    }

    private static int port() {
        return Setting.createInstance().getPort();
    }

    private static byte[] field(DataInputStream in) throws Exception {
        byte[] bytes = new byte[in.read()];
        in.readFully(bytes);
        return bytes;
    }

    private DiscoverPeersActivity discoverPeers() {
        shadowOf(mActivity).clickMenuItem(R.id.actionReceive);
        DiscoverPeersActivity discover = Robolectric.buildActivity(DiscoverPeersActivity.class,
                shadowOf(mActivity).peekNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return discover;
    }

    private static Button typeId(String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDigits)).setText(id);
        return (Button) dialog.findViewById(R.id.buttonDigitsOk);
    }

    private void receive(String id) {
        DiscoverPeersActivity discover = discoverPeers();
        ((ListView) discover.findViewById(R.id.listViewPeers)).performItemClick(null, 0, 0);
        typeId(id).performClick();
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivity(),
                shadowOf(discover).getResultCode(), shadowOf(discover).getResultIntent());
    }

    private static boolean groupRemoved() {
        NetworkInfo last = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(sent.getAction())) {
                last = sent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            }
        }
        return last != null && !last.isConnected();
    }

    @Test
    public void startShowsBothListsTheFolderAndTheBanner() {
        start();

        assertEquals(0, list(R.id.listViewTransfer).getCount());
        assertEquals(0, list(R.id.listViewDownloads).getCount());
        assertTrue(new File(Common.COMMON_DIRECTORY).isDirectory());
        assertEquals("Ad", ((TextView) mActivity.findViewById(R.id.adView)).getText().toString());
        RoboMenu menu = new RoboMenu(mActivity);
        mActivity.onCreateOptionsMenu(menu);
        assertEquals(4, menu.size());
    }

    @Test
    public void uploadServesThePickedFileToTheRightId() throws Exception {
        Setting.createInstance().setCopyClipboard(true);
        Setting.createInstance().setShareDialog(true);
        File file = TestPhone.makeFile("фото.jpg", Setting.DEFAULT_FRAME_SIZE + 1000);
        start();

        FileTransfer upload = upload(file);
        assertEquals(TransferStatus.STARTED, upload.getStatus());
        assertEquals(TransferType.UPLOAD, upload.getType());
        assertTrue(upload.getPinNumber().matches("[0-9]{5}"));
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(upload.getPinNumber(), clipboard.getText().toString());
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(upload.getPinNumber(),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        try (Socket socket = TestPhone.connect(port())) {
            socket.getOutputStream().write(upload.getPinNumber().getBytes());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            assertEquals(Common.OK_CODE, in.read());
            assertEquals("фото.jpg", new String(field(in), StandardCharsets.UTF_8));
            assertEquals("2", new String(field(in)));
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
        TestPhone.waitFor(() -> upload.getStatus() == TransferStatus.STOPPED);
        assertEquals(mActivity.getString(R.string.stream_complete, "фото.jpg"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapStopsAndStartsAnUploadAndLongPressShowsIt() throws Exception {
        File file = TestPhone.makeFile("notes.txt", 100);
        start();
        FileTransfer upload = upload(file);
        ListView uploads = list(R.id.listViewTransfer);

        uploads.performItemClick(null, 0, 0);
        assertEquals(TransferStatus.STOPPED, upload.getStatus());
        TestPhone.waitFor(() -> TestPhone.isFree(port()));

        uploads.performItemClick(null, 0, 0);
        assertEquals(TransferStatus.STARTED, upload.getStatus());
        String wrongId = upload.getPinNumber().charAt(0) == '1' ? "22222" : "11111";
        try (Socket socket = TestPhone.connect(port())) {
            socket.getOutputStream().write(wrongId.getBytes());
            assertEquals(Common.CANCEL_CODE, socket.getInputStream().read());
            assertEquals(-1, socket.getInputStream().read());
        }
        TestPhone.waitFor(() -> upload.getStatus() == TransferStatus.STOPPED);
        assertEquals(mActivity.getString(R.string.occurred_message, mActivity.getString(R.string.client_wrong_id)),
                ShadowToast.getTextOfLatestToast());

        // The long press is consumed, so no click toggles the entry after it.
        assertTrue(uploads.getOnItemLongClickListener().onItemLongClick(uploads, null, 0, 0));
        assertEquals(mActivity.getString(R.string.file_name, "notes.txt") + "\n"
                + mActivity.getString(R.string.path, file.getParent() + "/"), ShadowToast.getTextOfLatestToast());

        // A receiver that breaks off before it sends the id leaves the port free.
        uploads.performItemClick(null, 0, 0);
        Socket gone = TestPhone.connect(port());
        gone.setSoLinger(true, 0);
        gone.close();
        TestPhone.waitFor(() -> TestPhone.isFree(port()));
    }

    @Test
    public void bothListsAreKeptAcrossARestartWithoutGoneFiles() throws Exception {
        File received = TestPhone.makeFile("song.mp3", 10);
        TestPhone.writeJson(Common.SAVED_DOWNLOADS_PATH, Arrays.asList(
                new FileReceive("song.mp3", received.getParent(), "01-02-2026"),
                new FileReceive("gone.mp3", received.getParent(), "01-02-2026")));
        TestPhone.writeJson(Common.SAVED_FILE_TRANSFER_PATH, Collections.singletonList(
                new FileTransfer("12345", TransferStatus.STOPPED, TransferType.UPLOAD, "gone.txt", "/nowhere/")));
        File file = TestPhone.makeFile("notes.txt", 100);
        start();
        assertEquals(0, list(R.id.listViewTransfer).getCount());
        String id = upload(file).getPinNumber();

        mController.pause().stop().destroy();
        TestPhone.waitFor(() -> TestPhone.isFree(port()));
        TestPhone.restartProcess();
        start();

        assertEquals(1, list(R.id.listViewTransfer).getCount());
        assertEquals(id, uploads(0).getPinNumber());
        assertEquals(TransferStatus.STOPPED, uploads(0).getStatus());
        assertEquals(1, list(R.id.listViewDownloads).getCount());
        assertEquals("song.mp3", ((FileReceive) list(R.id.listViewDownloads).getAdapter().getItem(0)).getFileName());
    }

    /** Starts with song.mp3 received earlier, and gives that file. */
    private File startWithADownload() throws Exception {
        File received = TestPhone.makeFile("song.mp3", 10);
        TestPhone.writeJson(Common.SAVED_DOWNLOADS_PATH, Collections.singletonList(
                new FileReceive("song.mp3", received.getParent(), "01-02-2026")));
        start();
        return received;
    }

    @Test
    public void turningThePhoneKeepsOneOfEachList() throws Exception {
        startWithADownload();

        mActivity = mController.recreate().get();
        assertEquals(1, ((ViewGroup) mActivity.findViewById(R.id.layoutUploads)).getChildCount());
        assertEquals(1, ((ViewGroup) mActivity.findViewById(R.id.layoutDownloads)).getChildCount());
        assertEquals(1, list(R.id.listViewDownloads).getCount());
        assertEquals(TransferStatus.STARTED, upload(TestPhone.makeFile("notes.txt", 100)).getStatus());

        mController.pause().stop().destroy();
        TestPhone.waitFor(() -> TestPhone.isFree(port()));
    }

    @Test
    public void downloadOpensThroughAChooserAndLongPressShowsIt() throws Exception {
        File received = startWithADownload();
        ListView downloads = list(R.id.listViewDownloads);

        downloads.performItemClick(null, 0, 0);
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(received, new File(view.getData().getPath()));

        downloads.getOnItemLongClickListener().onItemLongClick(downloads, null, 0, 0);
        assertEquals(mActivity.getString(R.string.file_name, "song.mp3") + "\n"
                + mActivity.getString(R.string.path, received.getParent()) + "\n"
                + mActivity.getString(R.string.receive_date, "01-02-2026"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchWifiPickJoinsThatNetwork() {
        ScanResult home = new ScanResult();
        home.SSID = "Home";
        home.level = -40;
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Collections.singletonList(home));
        start();

        shadowOf(mActivity).clickMenuItem(R.id.actionSearchWifi);
        Intent request = shadowOf(mActivity).getNextStartedActivity();
        SearchWifiActivity search = Robolectric.buildActivity(SearchWifiActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView wifis = (ListView) search.findViewById(R.id.listViewShowWifis);
        search.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, wifis.getCount());
        ImageView level = (ImageView) wifis.getAdapter().getView(0, null, wifis).findViewById(R.id.imageViewLevel);
        assertEquals(R.drawable.wifi_level_5, shadowOf(level.getDrawable()).getCreatedFromResId());

        wifis.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPassword)).setText("secret");
        dialog.findViewById(R.id.buttonPassOk).performClick();
        assertTrue(search.isFinishing());
        shadowOf(mActivity).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        WifiConfiguration joined = wifiManager.getConfiguredNetworks().get(0);
        assertEquals("\"Home\"", joined.SSID);
        assertEquals("\"secret\"", joined.preSharedKey);
        assertEquals(joined.networkId, (int) shadowOf(wifiManager).getLastEnabledNetwork().first);
    }

    @Test
    public void upFromSettingsReturnsToMain() {
        start();
        shadowOf(mActivity).clickMenuItem(R.id.actionSettings);
        Intent request = shadowOf(mActivity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();

        shadowOf(settings).clickMenuItem(android.R.id.home);

        assertTrue(settings.isFinishing());
        Intent up = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
    }

    @Test
    public void receiveListsPeersAndHandsBackTheAddressAndA5DigitId() {
        ShadowWifiP2pRadio.putInRange("Anna's phone", "02:00:00:00:00:01");
        ShadowWifiP2pRadio.putInRange("Bob's phone", "02:00:00:00:00:02");
        start();

        DiscoverPeersActivity discover = discoverPeers();
        ListView peers = (ListView) discover.findViewById(R.id.listViewPeers);
        Set<String> shown = new HashSet<>();
        int bob = -1;
        for (int i = 0; i < peers.getCount(); ++i) {
            View row = peers.getAdapter().getView(i, null, peers);
            String name = ((TextView) row.findViewById(R.id.textViewName)).getText().toString();
            shown.add(name + " " + ((TextView) row.findViewById(R.id.textViewMacAddr)).getText());
            bob = name.startsWith("Bob") ? i : bob;
        }
        assertEquals(new HashSet<>(Arrays.asList("Anna's phone 02:00:00:00:00:01", "Bob's phone 02:00:00:00:00:02")), shown);

        peers.performItemClick(null, bob, bob);
        // Carl comes in range while the dialog is open, and the rebuilt list moves Bob.
        ShadowWifiP2pRadio.putInRange("Carl's phone", "02:00:00:00:00:03");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((WifiP2pDevice) peers.getAdapter().getItem(bob)).deviceName.startsWith("Bob"));
        assertFalse(typeId("1234").isEnabled());
        assertFalse(typeId("123456").isEnabled());
        Button ok = typeId("12345");
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertTrue(discover.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(discover).getResultCode());
        Intent answer = shadowOf(discover).getResultIntent();
        assertEquals("02:00:00:00:00:02", answer.getStringExtra(DiscoverPeersActivity.HOST_ADDRESS_KEY));
        assertEquals("12345", answer.getStringExtra(DiscoverPeersActivity.DIGITS_KEY));
    }

    @Test
    public void receiveFetchesTheUploadedFileOnlyWithItsId() throws Exception {
        ShadowWifiP2pRadio.putInRange("Anna's phone", "02:00:00:00:00:01");
        File file = TestPhone.makeFile("movie.mp4", Setting.DEFAULT_FRAME_SIZE * 2 + 7);
        File received = new File(Common.COMMON_DIRECTORY, "movie.mp4");
        start();
        FileTransfer upload = upload(file);
        ListView downloads = list(R.id.listViewDownloads);

        receive(upload.getPinNumber().charAt(0) == '1' ? "22222" : "11111");
        TestPhone.waitFor(() -> groupRemoved() && upload.getStatus() == TransferStatus.STOPPED);
        assertTrue(ShadowToast.showedToast(mActivity.getString(R.string.occurred_message,
                mActivity.getString(R.string.client_wrong_id_inputted))));
        assertFalse(received.exists());
        assertEquals(0, downloads.getCount());

        list(R.id.listViewTransfer).performItemClick(null, 0, 0);
        receive(upload.getPinNumber());
        // The phone reports the connection twice before it answers with the group's details.
        mActivity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(
                WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED)));
        TestPhone.waitFor(() -> groupRemoved() && downloads.getCount() == 1);
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(received.toPath()));
        assertEquals("movie.mp4", ((FileReceive) downloads.getAdapter().getItem(0)).getFileName());
        assertTrue(ShadowToast.showedToast(mActivity.getString(R.string.receive_complete, "movie.mp4")));
        assertEquals(1, SourceManager.numberOfDownloads);

        // A request whose group has not formed when the screen closes leaves no receiver behind.
        receive(upload.getPinNumber());
        mController.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)).isEmpty());
    }

    @Test
    public void receiveTakesFieldsThatArriveInPieces() throws Exception {
        ShadowWifiP2pRadio.putInRange("Anna's phone", "02:00:00:00:00:01");
        start();
        try (ServerSocket sender = new ServerSocket(port())) {
            // The other phone's upload: the id's answer, the name, the frame count and the bytes.
            new Thread(() -> {
                try (Socket socket = sender.accept()) {
                    socket.getInputStream().readNBytes(Common.NDIGITS);
                    for (byte[] piece : new byte[][] {{(byte) Common.OK_CODE, 9}, "not".getBytes(),
                            "es.txt".getBytes(), {2}, "1".getBytes(), "2hello".getBytes()}) {
                        socket.getOutputStream().write(piece);
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
            receive("12345");
            TestPhone.waitFor(() -> groupRemoved() && list(R.id.listViewDownloads).getCount() == 1);
        }
        assertEquals("hello", new String(Files.readAllBytes(new File(Common.COMMON_DIRECTORY, "notes.txt").toPath())));
    }

    @Test
    public void wifiDirectOffSendsToSettingsAndStopsUploads() throws Exception {
        start();
        FileTransfer upload = upload(TestPhone.makeFile("notes.txt", 100));

        ShadowWifiP2pRadio.switchWifiDirect(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());
        assertEquals(TransferStatus.STOPPED, upload.getStatus());
        assertEquals(mActivity.getString(R.string.enable_wifi_direct), ShadowToast.getTextOfLatestToast());

        ShadowWifiP2pRadio.switchWifiDirect(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mActivity.getString(R.string.wifi_direct_enabled), ShadowToast.getTextOfLatestToast());

        mController.pause().stop().destroy();
        TestPhone.waitFor(() -> TestPhone.isFree(port()));
    }
}
