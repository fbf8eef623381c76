/*
 * Callback that receives one selected name together with its value.
 */
package com.km.textoverphotp.model;

public interface OnPairSelectedListener {
    public void onPairSelected(String name, String value);
}
