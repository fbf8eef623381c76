/*
 * Holds a grid's frames as lists of corner control points, shared by reference with StickerItem.
 */
package com.km.fotogrids.model;

import com.km.alphabetpip.view.ControlPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of photo frames: each frame is its four corners, clockwise from the top left.
 */
public class GridLayout {

    public List<List<ControlPoint>> frames = new ArrayList<>();
}
