package com.bribenia.gnc_fitness.ui;

import android.widget.RadioButton;

/**
 * 适配器的点击监听器
 */
public interface IItemListener {
    /**
     * 接口中的点击每一项时的回调方法
     * @param radioButton 当前条目中的RadioButton对象
     */
    public void onChoose(RadioButton radioButton);
}
