/*
 * Receives a view's new width and height, as EllipsizingTextView reports them.
 */
package com.zalnovio.app.views;

public interface OnSizeChangedListener {

	void onSizeChanged(int w, int h);
}
