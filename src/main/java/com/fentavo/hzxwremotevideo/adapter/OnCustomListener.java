/*
 * Callback interface with a single method that receives a View and an int.
 */
package com.fentavo.hzxwremotevideo.adapter;

import android.view.View;

public interface OnCustomListener {
    void onCustomerListener(View view, int i);
}
