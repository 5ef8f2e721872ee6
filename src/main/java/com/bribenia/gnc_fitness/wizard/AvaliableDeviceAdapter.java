/*
 * Shows devices for display only: each row comes from the item view factory with its enabled check
 * box hidden, so no selection can be made here.
 */
package com.bribenia.gnc_fitness.wizard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bribenia.gnc_fitness.database.DAO.Models.Device;
import com.bribenia.gnc_fitness.ui.AvaliableDeviceItemViewFactory;
import com.bribenia.zalbefen_fitness.R;

import java.util.List;

public class AvaliableDeviceAdapter extends ArrayAdapter<Device> {


    private Context context;
    private List<Device> deviceList;
    private final AvaliableDeviceItemViewFactory avaliableDeviceItemViewFactory;


    public AvaliableDeviceAdapter(Context context, int resource, List<Device> deviceList) {
        super(context, resource, deviceList);
        this.context = context;
        this.deviceList = deviceList;

        avaliableDeviceItemViewFactory = new AvaliableDeviceItemViewFactory(context);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is built on every call, and convertView is not reused.
        Device currentDevice = deviceList.get(position);

        View deviceView = avaliableDeviceItemViewFactory.getDeviceView(currentDevice);
        // GONE also frees the box's layout space, unlike INVISIBLE.
        deviceView.findViewById(R.id.enabled).setVisibility(View.GONE);

        return deviceView;

    }

    @Override
    public Device getItem(int position) {
        // Reads the list given to the constructor.
        return deviceList.get(position);
    }
}
