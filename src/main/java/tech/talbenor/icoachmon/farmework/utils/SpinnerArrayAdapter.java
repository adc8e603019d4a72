/*
 * ArrayAdapter over a fixed string array, with each item drawn using the platform's simple spinner
 * item layout.
 */
package tech.talbenor.icoachmon.farmework.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 头部训练场下拉框的适配器
 */
public class SpinnerArrayAdapter extends ArrayAdapter<String> {
    public SpinnerArrayAdapter(Context context, String[] stringArray) {
        super(context, android.R.layout.simple_spinner_item, stringArray);
    }
}
