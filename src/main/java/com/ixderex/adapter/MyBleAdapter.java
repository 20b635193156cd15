/*
 * Lists Bluetooth devices, one row each with name and address, from whatever list setData last
 * handed in; until then the adapter reports no rows. The list is held by reference, so
 * setData(null) empties the view, and edits to the held list appear on the next
 * notifyDataSetChanged().
 */
package com.ixderex.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixderex.vivancut3pro.R;

import java.util.List;

/**
 * Rows of Bluetooth devices (name and address). Shows the caller's list object itself, so the
 * caller changes that list and calls notifyDataSetChanged().
 */
public class MyBleAdapter extends BaseAdapter {

    private final Context context;
    private List<BluetoothDevice> devices;

    public MyBleAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<BluetoothDevice> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // devices is null before the first setData call; a count of 0 means no rows are requested,
        // so getItem and getView never reach the null list.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ble_device, parent, false);
        }
        BluetoothDevice device = devices.get(position);
        // getName() may return null for a device with no known name, and the row then shows the
        // unknown-device string; the address is always set.
        String name = device.getName();
        ((TextView) convertView.findViewById(R.id.tv_ble_name))
                .setText(name != null ? name : context.getString(R.string.view_unknown_device));
        ((TextView) convertView.findViewById(R.id.tv_ble_address)).setText(device.getAddress());
        return convertView;
    }
}
