/*
 * The caller's rows are copied into mDeviceIPs, the one list that both IPAdapter and the row-click
 * handler index by position, so both always agree on which device a row shows. setDeviceIPs
 * refreshes the rows through mAdapter, which exists only between onCreateView and onDestroyView.
 * Rows set outside that window wait in mDeviceIPs and are shown by the next view. A pick turns the
 * row's DEVICE_STATE into the connected flag, with non-zero meaning connected.
 */
package com.pelberix.wifi.ui.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberix.wifi.R;
import com.pelberix.wifi.data.beans.DeviceIPInfo;

import java.util.ArrayList;

/**
 * Lists the devices found for a scanned PN (IP, MAC, state). A pick reports the device's IP, the
 * cancel button reports onCancle(); either closes the dialog. The list may be set after show(),
 * before or after the view exists.
 */
public class DeviceIPListDialog extends DialogFragment {

    private OnItemClickListener mOnItemClickListener;
    /**
     * Final, and only ever cleared and refilled, so the adapter built in onCreateView always reads
     * this same list object.
     */
    private final ArrayList<DeviceIPInfo> mDeviceIPs = new ArrayList<DeviceIPInfo>();
    private IPAdapter mAdapter;

    public interface OnItemClickListener {
        void onItemClick(boolean isConnected, String ip);

        void onCancle();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setDeviceIPs(ArrayList<DeviceIPInfo> deviceIPs) {
        // Clearing first makes each call replace the rows instead of appending to them, and a null
        // argument leaves the list empty. Only the elements are copied in, so later changes to the
        // caller's list are not seen here.
        mDeviceIPs.clear();
        if (deviceIPs != null) {
            mDeviceIPs.addAll(deviceIPs);
        }
        // Null before the view is built and after it is destroyed; the copy above is then shown by
        // the next onCreateView.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
        // Closed only by a pick or by cancel, so the owner always hears which.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_device_ip_list, container, false);
        ListView listView = (ListView) v.findViewById(R.id.device_ip_lv);
        mAdapter = new IPAdapter(inflater);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceIPInfo info = mDeviceIPs.get(position);
                dismiss();
                if (mOnItemClickListener != null) {
                    // DEVICE_STATE 0 maps to false, and any other value, such as 1 or 2, maps to
                    // true.
                    mOnItemClickListener.onItemClick(info.DEVICE_STATE != 0, info.IP);
                }
            }
        });
        v.findViewById(R.id.device_ip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onCancle();
                }
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter keeps setDeviceIPs from notifying a list view that no longer
        // exists.
        mAdapter = null;
    }

    private class IPAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        IPAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return mDeviceIPs.size();
        }

        @Override
        public Object getItem(int position) {
            return mDeviceIPs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, because rows carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the list has no recycled view to reuse; all three texts
            // are then rewritten for the new position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_device_ip, parent, false);
            }
            DeviceIPInfo info = mDeviceIPs.get(position);
            ((TextView) convertView.findViewById(R.id.item_device_ip_ip))
                    .setText(mInflater.getContext().getString(R.string.nd_device_ip_ip, info.IP));
            ((TextView) convertView.findViewById(R.id.item_device_ip_mac))
                    .setText(mInflater.getContext().getString(R.string.nd_device_ip_mac, info.MAC));
            ((TextView) convertView.findViewById(R.id.item_device_ip_state))
                    .setText(mInflater.getContext().getString(R.string.nd_device_ip_state, info.DEVICE_STATE));
            return convertView;
        }
    }
}
