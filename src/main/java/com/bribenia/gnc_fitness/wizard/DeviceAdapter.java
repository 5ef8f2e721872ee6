/*
 * Lists devices with an enabled check box built by DeviceItemViewFactory. Checking one turns off
 * every other enabled device of the same kind, pedometer or not, and then enables it, while
 * unchecking disables only that device. The listener is told after each change.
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
import com.bribenia.gnc_fitness.ui.DeviceItemViewFactory;
import com.bribenia.zalbefen_fitness.R;
import com.zalbefen.bledevice.GncUtils;

import java.util.List;

public class DeviceAdapter<T> extends ArrayAdapter<Device> {

    private Context context;
    private List<Device> deviceList;
    private final DeviceItemViewFactory deviceItemViewFactory;
    private IDeviceCheckedStateListener iDeviceCheckedStateListener;

    /**
     * The listener is called on every change without a null check, so a non-null one must be
     * passed.
     */
    public DeviceAdapter(Context context, int resource, List<Device> deviceList,
                         IDeviceCheckedStateListener iDeviceCheckedStateListener) {
        super(context, resource, deviceList);
        this.context = context;
        this.deviceList = deviceList;
        this.iDeviceCheckedStateListener = iDeviceCheckedStateListener;

        deviceItemViewFactory = new DeviceItemViewFactory(context);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is built on each call, and convertView is not reused.
        final Device currentDevice = deviceList.get(position);

        View deviceView = deviceItemViewFactory.getDeviceView(currentDevice);

        CheckBox enabledCheckBox = (CheckBox) deviceView.findViewById(R.id.enabled);
        // Set before the listener is attached, so showing the stored state does not fire it.
        enabledCheckBox.setChecked(deviceList.get(position).getIsEnabled());

        enabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean IsChecked) {

                // For example, with two non-pedometers where A is enabled, checking B disables A
                // and then enables B below.
                if (IsChecked) {
                    for(Device device: deviceList) {
                        if(device==null){
                            Log.d(getClass().getSimpleName(), "Device in DeviceAdapter is null");
                        }
                        if ((GncUtils.isPedometer(currentDevice) && GncUtils.isPedometer(device)) ||
                                (GncUtils.isPedometer(currentDevice) == false && GncUtils.isPedometer(device) == false)) {

                            if(device.getIsEnabled()){
                                // Sets the device to false, because this line is reached only
                                // while it is enabled; notifyDataSetChanged redraws the rows.
                                device.setEnabled(!device.getIsEnabled());
                                notifyDataSetChanged();
                            }

                        }
                    }
                }

                // Runs after the loop, so the checked device ends enabled even if the loop just
                // disabled it.
                currentDevice.setEnabled(IsChecked);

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

    public interface IDeviceCheckedStateListener {
        void onItemChecked();
    }


}
