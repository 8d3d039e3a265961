/*
 * Shows an array in the wheel by turning each element's toString into a centred 18sp dark grey
 * TextView. getEmptyItem builds the styled view with no text, and getItem fills in the text. Real
 * rows and padding rows therefore have the same height.
 */
package com.selvarix.user.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows each element of an array as a line of text in a wheel.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private Context context;
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView textView = (TextView) getEmptyItem(convertView, parent);
        // index must be inside the array, and a null element throws at toString.
        textView.setText(items[index].toString());
        return textView;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // A passed convertView is reused and must be a TextView. WheelView always passes null, so
        // a new view is made each time.
        TextView textView = convertView != null ? (TextView) convertView : new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        textView.setTextColor(0xFF333333);
        // 8dp of top and bottom padding, e.g. 16 px at density 2.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        // The text is cleared so a reused view shows nothing from its earlier item.
        textView.setText("");
        return textView;
    }

    /**
     * Observers are not stored, so no data change is ever reported to the wheel.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
