/*
 * Callback that receives the index of whichever item the user chose.
 */
package com.km.fotogrids.grid;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
