/*
 * Mutable holder for four int edge values, each starting at zero.
 */
package com.android.calendar;

class IntQuad {

    int bottom;
    int left;
    int right;
    int top;
}
