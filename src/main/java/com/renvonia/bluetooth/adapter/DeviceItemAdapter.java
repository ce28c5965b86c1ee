/*
 * Feeds a list of found devices to an Android list, one row per entry showing its name and
 * address. The adapter reads the caller's list on every call, so the caller changes that list and
 * then calls notifyDataSetChanged to refresh the rows.
 */
package com.renvonia.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvonia.bluetooth.R;
import com.renvonia.bluetooth.data.BlueToothDeviceInfo;

import java.util.List;

/**
 * List rows of found devices: name and address.
 */
public class DeviceItemAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Shared with the caller rather than copied, so changes to it appear after
     * notifyDataSetChanged.
     */
    private final List<BlueToothDeviceInfo> deviceList;

    public DeviceItemAdapter(Context context, List<BlueToothDeviceInfo> deviceList) {
        this.context = context;
        this.deviceList = deviceList;
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given; otherwise a new row is inflated without
        // attaching it to parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        }
        BlueToothDeviceInfo info = deviceList.get(position);
        ((TextView) convertView.findViewById(R.id.device_name)).setText(info.getName());
        ((TextView) convertView.findViewById(R.id.device_addr)).setText(info.getAddr());
        return convertView;
    }
}
