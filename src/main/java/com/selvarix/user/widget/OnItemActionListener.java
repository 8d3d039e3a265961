/*
 * Receives row taps and delete presses, each with the row's adapter position.
 */
package com.selvarix.user.widget;

public interface OnItemActionListener {
    void OnItemClick(int position);

    void OnItemDelete(int position);
}
