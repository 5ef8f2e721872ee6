/*
 * Builds one list-row view for a Device by inflating device_item_layout and filling its image,
 * name and model views. The device is stored as the view's tag, which BluetoothOptionAdapter
 * compares to decide whether a recycled row can be reused.
 */
package com.bribenia.gnc_fitness.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribenia.gnc_fitness.database.DAO.Models.Device;
import com.bribenia.zalbefen_fitness.R;

public class AvaliableDeviceItemViewFactory {
    Context context;
    public AvaliableDeviceItemViewFactory(Context context){
        this.context=context;
    }
    public View getDeviceView(Device device){
        View deviceView;
        // A null device gives a bare View with no tag and no child views, so a findViewById on it
        // returns null.
        if(device==null){
           deviceView=new View(context);
        }else {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root's layout parameters are not resolved
            // against any list.
            deviceView = layoutInflater.inflate(R.layout.device_item_layout, null);
            deviceView.setTag(device);
            //设置设备图片
            if (device.getImage() != null) {
                // Each field is set only when the device value is non-null; otherwise the layout's
                // own content stays.
                ImageView pic =(ImageView)deviceView.findViewById(R.id.device_image);
                pic.setImageDrawable(device.getImage());
            }
            //设置设备名称
            if (device.getName() != null) {
                TextView tv = (TextView)deviceView.findViewById(R.id.textDeviceName);
                tv.setText(device.getName());
            }
            //设置设备型号
            if (device.getModel() != null) {
                TextView tv =(TextView)deviceView.findViewById(R.id.textDeviceModel);
                tv.setText(device.getModel());
            }
        }
        return  deviceView;
    }
}
