/*
 * Lists devices with an enabled check box. Checking a device turns off every other enabled device
 * of the same kind, pedometer or not, and then enables the checked one, while unchecking disables
 * only that device. After each change the listener is told, if one was given; the second
 * constructor sets none.
 */
package com.bribenia.gnc_fitness.wizard;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bribenia.gnc_fitness.database.DAO.Models.Device;
import com.bribenia.gnc_fitness.ui.AvaliableDeviceItemViewFactory;
import com.bribenia.zalbefen_fitness.R;
import com.bribenia.zalbefen_fitness.ui.activity.BluetoothOptionFragmentActivity;
import com.zalbefen.bledevice.GncUtils;

import java.util.ArrayList;
import java.util.List;

public class AvailableDeviceCheckedAdapter extends ArrayAdapter<Device> {

    /**
     * Same list that is passed to the ArrayAdapter; getView, getItem and getCount all index it
     * directly.
     */
    private List<Device> deviceList;
    private final AvaliableDeviceItemViewFactory avaliableDeviceItemViewFactory;
    private IDeviceCheckedStateListener iDeviceCheckedStateListener;

    public AvailableDeviceCheckedAdapter(Context context, int resource, List<Device> deviceList,
                                         IDeviceCheckedStateListener iDeviceCheckedStateListener) {
        super(context, resource, deviceList);
        this.deviceList = deviceList;
        this.iDeviceCheckedStateListener = iDeviceCheckedStateListener;
        avaliableDeviceItemViewFactory = new AvaliableDeviceItemViewFactory(context);

    }

    /**
     * No listener is set here, so check changes are not reported.
     */
    public AvailableDeviceCheckedAdapter(BluetoothOptionFragmentActivity bluetoothOptionFragmentActivity, int layoutId, ArrayList<Device> availableDevices) {
        super(bluetoothOptionFragmentActivity, layoutId, availableDevices);
        deviceList = availableDevices;
        avaliableDeviceItemViewFactory = new AvaliableDeviceItemViewFactory(bluetoothOptionFragmentActivity);

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is built on every call, and convertView is not reused.
        final Device currentDevice = deviceList.get(position);

        View deviceView = avaliableDeviceItemViewFactory.getDeviceView(currentDevice);

        CheckBox enabledCheckBox = (CheckBox) deviceView.findViewById(R.id.enabled);
        // setChecked runs before the listener is attached, so showing the stored state does not
        // fire it.
        enabledCheckBox.setChecked(deviceList.get(position).getIsEnabled());

        enabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean IsChecked) {

                // For example, with pedometer P1 enabled, checking pedometer P2 disables P1 and
                // then enables P2 below, while non-pedometers keep their state.
                if (IsChecked) {
                    for(Device device: deviceList) {
                        if(device==null){
                            Log.d(getClass().getSimpleName(), "Device in AvailableDeviceCheckedAdapter is null");
                        }
                        if ((GncUtils.isPedometer(currentDevice) && GncUtils.isPedometer(device)) ||
                                (GncUtils.isPedometer(currentDevice) == false && GncUtils.isPedometer(device) == false)) {

                            if(device.getIsEnabled()){
                                // Flips to false, since this line is only reached while the device
                                // is enabled; notifyDataSetChanged redraws the rows so other boxes
                                // show the change.
                                device.setEnabled(!device.getIsEnabled());
                                notifyDataSetChanged();
                            }
                        }
                    }
                }

                // Runs after the loop, so the checked device ends enabled even if the loop just
                // turned it off.
                currentDevice.setEnabled(IsChecked);

                if (iDeviceCheckedStateListener != null)
                    iDeviceCheckedStateListener.onItemChecked();

            }
        });

        return deviceView;
    }

    @Override
    public Device getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    /**
     * Called after every check change, once the devices have been updated.
     */
    public interface IDeviceCheckedStateListener {
        void onItemChecked();
    }

}
