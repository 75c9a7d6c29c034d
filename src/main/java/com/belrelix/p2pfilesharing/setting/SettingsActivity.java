/*
 * Shows the shared settings in two check boxes and a port field, and writes them to the settings
 * file when the save button is tapped with a valid port. onCreate copies the values from the
 * shared Setting into the views. onClick validates the port, and only then copies all three view
 * values back and saves. onStop writes the in-memory values again, so edits left in the views
 * without tapping save are not part of that write.
 */
package com.belrelix.p2pfilesharing.setting;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrelix.p2pfilesharing.R;
import com.belrelix.p2pfilesharing.common.Common;

import java.util.Formatter;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private Setting mSetting;
    private CheckBox mCheckBoxShareDialog;
    private CheckBox mCheckBoxCopyClipboard;
    private EditText mEditTextPort;
    private ImageButton mButtonSaveChanges;
    private LinearLayout mLayoutPort;
    private boolean mIsExpanding;
    private ImageButton mButtonExpand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The up arrow is handled in onOptionsItemSelected, which returns to the parent activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCheckBoxShareDialog = (CheckBox) findViewById(R.id.checkBoxShareDialog);
        mCheckBoxCopyClipboard = (CheckBox) findViewById(R.id.checkBoxCopyClipboard);
        mEditTextPort = (EditText) findViewById(R.id.editTextPort);
        mButtonSaveChanges = (ImageButton) findViewById(R.id.buttonSaveChanges);
        mButtonSaveChanges.setOnClickListener(this);
        mLayoutPort = (LinearLayout) findViewById(R.id.layoutPort);
        mLayoutPort.setVisibility(View.VISIBLE);
        // This is the same object that onClick edits later; createInstance loads the file only if
        // no instance exists yet.
        mSetting = Setting.createInstance();
        mCheckBoxShareDialog.setChecked(mSetting.getShareDialog());
        mCheckBoxCopyClipboard.setChecked(mSetting.getCopyClipboard());
        mEditTextPort.setText(Integer.toString(mSetting.getPort()));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.buttonSaveChanges) {
            // The Formatter is used only for the error text, and it is closed at the end on both
            // paths.
            Formatter formatter = new Formatter();
            // For an invalid port, "Error: " is put before the port_invalid string,
            // Common.MIN_PORT and Common.MAX_PORT are supplied as its format arguments, and no
            // setting is changed.
            if (!isPortEditTextValid())
                Toast.makeText(this, formatter.format("Error: " + getResources().getString(R.string.port_invalid), Common.MIN_PORT, Common.MAX_PORT).toString(), Toast.LENGTH_SHORT).show();
            else {
                // All three values are set before saveSetting, so the file receives them together.
                // parseInt cannot fail here because isPortEditTextValid has just parsed the same
                // text.
                mSetting.setCopyClipboard(mCheckBoxCopyClipboard.isChecked());
                mSetting.setPort(Integer.parseInt(mEditTextPort.getText().toString()));
                mSetting.setShareDialog(mCheckBoxShareDialog.isChecked());
                mSetting.saveSetting(Setting.SETTING_PATH);
                Toast.makeText(this, getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
            }
            formatter.close();
        }
    }
    private boolean isPortEditTextValid() {
        // The length check comes first, so parseInt is never reached on empty text. A number too
        // large for an int is out of range too.
        try {
            // Text such as "80a" also throws NumberFormatException and is reported as invalid.
            return mEditTextPort.getText().length() != 0 && Common.isInRange(Common.MIN_PORT,Common.MAX_PORT,Integer.parseInt(mEditTextPort.getText().toString()));
        } catch (NumberFormatException e) {
            return false;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Writes whatever the shared Setting holds each time the activity stops, including any
        // values changed through its setters.
        mSetting.saveSetting(Setting.SETTING_PATH);
    }
}
