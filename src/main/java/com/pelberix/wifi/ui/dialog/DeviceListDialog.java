/*
 * Builds its rows each time the view is created. It reads the current connection's SSID, strips
 * double quotes from it, and collects into mSSIDs the unique SSIDs of the scan results that
 * WifiHelper returns for the given prefixes. DeviceAdapter and the row-click handler both index
 * mSSIDs and compare against mCurrentSSID, so the connected mark and the reported flag come from
 * the same test. On a pick, the SSID itself is the key used to look up the saved password in the
 * app preferences, before the dialog closes and the listener is called.
 */
package com.pelberix.wifi.ui.dialog;

import android.app.DialogFragment;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberix.wifi.MainApplication;
import com.pelberix.wifi.R;
import com.pelberix.wifi.tool.WifiHelper;
import com.pelberix.wifi.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the dashcam networks of the last scan (SSID prefixes "wifi_camera_" and "168CarDVR-") and
 * marks the one the phone is on. A pick reports whether the phone is already on it and the
 * password saved under that SSID ("" if none), then closes the dialog.
 */
public class DeviceListDialog extends DialogFragment {

    private OnItemClickListener mOnItemClickListener;
    private final List<String> mSSIDs = new ArrayList<String>();
    private String mCurrentSSID;

    public interface OnItemClickListener {
        void onItemClick(boolean isConnected, String ssid, String password);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_device_list, container, false);
        ListView listView = (ListView) v.findViewById(R.id.device_list_lv);
        TextView empty = (TextView) v.findViewById(R.id.device_list_empty);

        WifiHelper wifiHelper = WifiHelper.getInstance(MainApplication.getApplication());
        // The connected SSID may arrive wrapped in double quotes, while scan-result SSIDs are
        // compared bare, so the quotes are removed for equals() to match.
        mCurrentSSID = wifiHelper.getWifiConnectionInfo().getSSID();
        // A null SSID stays null; equals() against it is then false for every row, so no row is
        // marked and every pick reports not connected.
        if (mCurrentSSID != null) {
            mCurrentSSID = mCurrentSSID.replace("\"", "");
        }
        // Cleared because the same dialog instance may build its view more than once; without
        // this, old rows would repeat.
        mSSIDs.clear();
        List<ScanResult> list = wifiHelper.getSpecifiedSSIDList("wifi_camera_,168CarDVR-");
        for (ScanResult result : list) {
            // One row per network, even when several access points send the same SSID.
            if (!mSSIDs.contains(result.SSID)) {
                mSSIDs.add(result.SSID);
            }
        }
        empty.setVisibility(mSSIDs.isEmpty() ? View.VISIBLE : View.GONE);

        listView.setAdapter(new DeviceAdapter(inflater));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String ssid = mSSIDs.get(position);
                boolean isConnected = ssid.equals(mCurrentSSID);
                String password = PreferencesHelper.getSharedPreferences(MainApplication.getApplication())
                        .getString(ssid, "");
                // dismiss() runs before the callback, so a listener that opens the next dialog
                // does so while this one is already closing.
                dismiss();
                if (mOnItemClickListener != null) {
                    // The listener always gets a non-null password, with "" meaning nothing is
                    // saved for that SSID.
                    mOnItemClickListener.onItemClick(isConnected, ssid, password == null ? "" : password);
                }
            }
        });
        return v;
    }

    private class DeviceAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        DeviceAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return mSSIDs.size();
        }

        @Override
        public Object getItem(int position) {
            return mSSIDs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_device_list, parent, false);
            }
            String ssid = mSSIDs.get(position);
            ((TextView) convertView.findViewById(R.id.item_device_list_ssid)).setText(ssid);
            convertView.findViewById(R.id.item_device_list_state)
                    .setVisibility(ssid.equals(mCurrentSSID) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
