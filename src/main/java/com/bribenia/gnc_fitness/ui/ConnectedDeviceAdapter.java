package com.bribenia.gnc_fitness.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bribenia.gnc_fitness.database.DAO.Models.Device;
import com.bribenia.gnc_fitness.ui.fragments.ConnectedDeviceItemViewFactory;

import java.util.List;

/**
 * The saved devices, one row each with battery and signal icons (device_info_layout).
 */
public class ConnectedDeviceAdapter extends ArrayAdapter<Device> {

    /**
     * Because getView is overridden, the resource given to the constructor only serves
     * ArrayAdapter's drop-down views.
     */
    private final ConnectedDeviceItemViewFactory connectedDeviceItemViewFactory;

    public ConnectedDeviceAdapter(Context context, int resource, List<Device> devices) {
        super(context, resource, devices);
        connectedDeviceItemViewFactory = new ConnectedDeviceItemViewFactory(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row each time, so a recycled row keeps no other device's texts.
        return connectedDeviceItemViewFactory.getDeviceView(getItem(position));
    }
}
