/*
 * Robolectric tests of the settings screen. Each test starts from TestPhone.reset(), builds
 * SettingsActivity, then checks either the toast a save click shows and the port read back after a
 * restart, or the port that a damaged settings file leaves in the field.
 */
package com.belrelix.p2pfilesharing.setting;

import android.widget.EditText;

import com.belrelix.p2pfilesharing.R;
import com.belrelix.p2pfilesharing.TestPhone;
import com.belrelix.p2pfilesharing.common.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void savesPortInRangeAndKeepsItOnError() throws Exception {
        TestPhone.reset();
        new File(Common.COMMON_DIRECTORY).mkdirs();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText port = (EditText) activity.findViewById(R.id.editTextPort);

        port.setText("7000");
        activity.findViewById(R.id.buttonSaveChanges).performClick();
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // reloaded() restarts and calls Setting.createInstance() again, so 7000 is checked as read
        // back after the save.
        assertEquals(7000, reloaded().getPort());

        String error = "Error: " + activity.getString(R.string.port_invalid, 1025, 65535);
        // One input per rejection: 80 is below 1025, 65536 is above 65535, the empty string holds
        // no number, and 99999999999 is past the int maximum of 2147483647. Each must give the
        // same error toast and leave 7000 saved.
        for (String wrong : new String[] {"80", "65536", "", "99999999999"}) {
            port.setText(wrong);
            activity.findViewById(R.id.buttonSaveChanges).performClick();
            assertEquals(error, ShadowToast.getTextOfLatestToast());
            assertEquals(7000, reloaded().getPort());
        }
    }

    @Test
    public void damagedSettingFileLeavesTheDefaults() throws Exception {
        TestPhone.reset();
        new File(Common.COMMON_DIRECTORY).mkdirs();
        // Empty, and cut off while it was written.
        for (String damaged : new String[] {"", "{\"mPort\":"}) {
            // Files.write truncates any earlier content, so each pass starts from only its damaged
            // bytes.
            Files.write(new File(Setting.SETTING_PATH).toPath(), damaged.getBytes());
            TestPhone.restartProcess();
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertEquals("6969", ((EditText) activity.findViewById(R.id.editTextPort)).getText().toString());
        }
    }

    // The next start reads Setting.json afresh.
    private static Setting reloaded() throws Exception {
        TestPhone.restartProcess();
        return Setting.createInstance();
    }
}
