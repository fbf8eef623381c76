/*
 * Declares the filter choices in a fixed order, with Original first at index 0. FilterConstants
 * uses this order as an index into its label array, so adding, removing or reordering constants
 * changes which label each filter gets.
 */
package com.km.alphabetpip.filter;

/**
 * The photo filters that ImageFilterLoader can apply.
 */
public class FilterOptions {

    public enum FilterType {
        Original, Sepia, Saturate, Contrast, Sharpen, Blur, Gama, Posterize, Invert, Alpha, Brighten,
        BoostRed, Adjust, Slumber, Perpeta, Greenish, Expose, Lomo, EarlyBird, EarlyBird2, Anna1,
        Anna2, Sepia2, Bluegreen, Pop1, Pop2, RedScale, Gray, Toster,
        DXeffect1, DXeffect2, DXeffect3, DXeffect4, DXeffect5, DXeffect6, DXeffect7, DXeffect8,
        DXeffect9, DXeffect10, DXeffect11, DXeffect12, DXeffect13, DXeffect14, DXeffect15,
        DXeffect16, DXeffect17, DXeffect18, DXeffect19, DXeffect20, DXeffect21, DXeffect22,
        DXeffect23, DXeffect24, DXeffect25, DXeffect26, DXeffect27, DXeffect28, DXeffect29,
        DXeffect30, DXeffect31, DXeffect32, DXeffect33, DXeffect34, DXeffect35, DXeffect36,
        DXeffect37, DXeffect38, DXeffect39
    }
}
