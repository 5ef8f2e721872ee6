/*
 * Builds the list item view for one connected device by inflating a layout and filling its image,
 * name and model from the Device, and hides the battery views for two models named exactly. A null
 * device gives a plain empty View, so callers always get a non-null view back.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribenia.gnc_fitness.database.DAO.Models.Device;
import com.bribenia.zalbefen_fitness.R;

public class ConnectedDeviceItemViewFactory {
    Context context;
    private TextView percentOfCharging;

    public ConnectedDeviceItemViewFactory(Context context) {
        this.context = context;
    }

    public View getDeviceView(Device device) {
        View deviceItem;

        if (device == null) {
            deviceItem = new View(context);
        } else {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the inflater ignores the layout_ attributes of the layout's root
            // until the view is added to a parent.
            deviceItem = layoutInflater.inflate(R.layout.device_info_layout, null);

            // The Device is kept as the view's tag, so code holding only the view can read the
            // device back with getTag.
            deviceItem.setTag(device);
            // Each field is set only when its value is non-null; otherwise the layout's default
            // content stays in place.
            if (device.getImage() != null) {
                ImageView image = (ImageView) deviceItem.findViewById(R.id.device_image);
                image.setImageDrawable(device.getImage());
            }

            if (device.getName() != null) {
                TextView textViewDeviceName = (TextView) deviceItem.findViewById(R.id.textDeviceName);
                textViewDeviceName.setText(device.getName());
            }

            if (device.getModel() != null) {
                TextView textViewDeviceModel = (TextView) deviceItem.findViewById(R.id.textDeviceModel);
                textViewDeviceModel.setText(device.getModel());
            }

            // These models have no battery level display
            if ("GNC GP-5560".equals(device.getName())
                    || "GNC GB-8561".equals(device.getName())) {
                TextView tvBatteryLevel = (TextView) deviceItem.findViewById(R.id.textPercentOfCharging);
                tvBatteryLevel.setVisibility(View.GONE);
                ImageView batteryIcon = (ImageView) deviceItem.findViewById(R.id.imageBatteryIcon);
                batteryIcon.setVisibility(View.GONE);
            }
        }

        return deviceItem;
    }


}
