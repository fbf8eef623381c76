/*
 * Pairs each filter with the label at the same index, so the order of FilterType.values() and the
 * order of Filters.NAMES must match.
 */
package com.km.alphabetpip.filter;

import com.km.fotogrids.filter.Filters;

/**
 * The filters that the alphabet editor offers for a letter, all of FilterOptions in their order,
 * each labelled as the grid editor labels it: filterNames[i] labels filterTypes[i].
 */
public class FilterConstants {

    public static final FilterOptions.FilterType[] filterTypes = FilterOptions.FilterType.values();

    public static final String[] filterNames = Filters.NAMES;
}
