package caltavio.android.ui.widget;

import android.support.v7.widget.LinearSnapHelper;

/**
 * Snaps the home's horizontal lists to the item nearest the centre after a fling.
 */
public class CustomLinearSnapHelper extends LinearSnapHelper {
}
