/*
 * Sets up the connection-settings form. It inflates the layout, fills the model spinner from
 * CameraHelper's camera name and id lists, and configures the version and nickname fields. The
 * nickname field's Done action goes to an ImeDoneListener in mode 0, which reads
 * inputMethodManager from this layout. The other methods build random MAC addresses and serial
 * numbers and read the device-name field.
 */
package app.setting.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Random;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;

import callback.KeyboardHidingSelectListener;

import app.util.StringUtil;
import app.util.EventCodeMapper;

public final class ConnectSettingLayout extends LinearLayout {
    public final InputMethodManager inputMethodManager;

    public final ArrayList historyNames = new ArrayList();

    public final ArrayList historyIds = new ArrayList();

    public ConnectSettingLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.setting_connect_history, this);
        // ImeDoneListener mode 0 reads this field; when it is null, that listener skips hiding the
        // keyboard.
        inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        ArrayList arrayList3 = CameraHelper.cameraNames;
        if (arrayList3.isEmpty()) {
            CameraHelper.registerCameraModels();
        }
        ArrayList arrayList4 = CameraHelper.cameraIds;
        if (arrayList4.isEmpty()) {
            CameraHelper.registerCameraModels();
        }
        // Names and ids are read at the same index, so cameraIds must hold at least as many
        // entries as cameraNames. Only the text before the first line break of a name is shown,
        // and historyIds keeps the matching id at the same position as its name.
        for (int i = 0; i < arrayList3.size(); i++) {
            int indexOf = ((String) arrayList3.get(i)).indexOf("\n");
            if (indexOf < 0) {
                historyNames.add((String) arrayList3.get(i));
            } else {
                historyNames.add(((String) arrayList3.get(i)).substring(0, indexOf));
            }
            historyIds.add((Integer) arrayList4.get(i));
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(context, R.layout.help_input_droplist, historyNames);
        Spinner spinner = (Spinner) findViewById(R.id.setting_model_spinner);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        EditText editText = (EditText) findViewById(R.id.setting_major_version_edit);
        // Input type 2 is the numeric class, so the three version fields take digits only.
        editText.setInputType(2);
        EditText editText2 = (EditText) findViewById(R.id.setting_minor_version_edit);
        editText2.setInputType(2);
        EditText editText3 = (EditText) findViewById(R.id.setting_maintenance_version_edit);
        editText3.setInputType(2);
        spinner.setOnItemSelectedListener(new KeyboardHidingSelectListener(1, this));
        EditText editText4 = (EditText) findViewById(R.id.setting_nickname_edit);
        // Type 1 is plain text, and IME option 6 gives the keyboard a Done action, which
        // ImeDoneListener checks for.
        editText4.setInputType(1);
        editText4.setImeOptions(6);
        editText4.setOnEditorActionListener(new ImeDoneListener(this, 0));
    }

    /**
     * MACアドレスの乱数生成
     */
    public final String getRandomMacAddress() {
        Random random = new Random();
        String address = "";
        // Six two-digit hex octets are built, with a colon after each of the first five, giving 17
        // characters such as 3A:0F:B2:00:7C:FE. nextInt(255) yields 0 to 254, so each octet runs
        // from 00 to FE.
        for (int i = 0; i < 6; i++) {
            StringBuilder b = EventCodeMapper.builderOf(address);
            Object[] args = {Integer.valueOf(random.nextInt(255))};
            b.append(String.format("%02x", args));
            address = b.toString();
            if (i < 5) {
                address = StringUtil.append(address, ":");
            }
        }
        return address.toUpperCase();
    }

    /**
     * シリアル番号の乱数生成
     */
    public final String getRandomSerialNumber() {
        // Returns twelve random decimal digits, for example 407215993860.
        Random random = new Random();
        String serial = "";
        for (int i = 0; i < 12; i++) {
            StringBuilder b = EventCodeMapper.builderOf(serial);
            b.append(String.format("%d", random.nextInt(10)));
            serial = b.toString();
        }
        return serial.toUpperCase();
    }

    /**
     * デバイス名の取得
     */
    public final String getDeviceName() {
        return ((EditText) findViewById(R.id.setting_dev_name_edit)).getText().toString();
    }
}
