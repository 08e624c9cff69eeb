/*
 * Truncation is fixed once in the constructor, and onSizeChanged passes the new width and height
 * to whichever listener was set last.
 */
package com.zalnovio.app.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that ends clipped text with an ellipsis and tells a listener when its size changes.
 */
public class EllipsizingTextView extends TextView {

	private OnSizeChangedListener mOnSizeChangedListener;

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the XML-inflation constructor exists, so every instance truncates at the end,
		// overriding any ellipsize the layout sets.
		setEllipsize(TextUtils.TruncateAt.END);
	}

	/**
	 * A later call replaces the listener; null stops the callbacks.
	 */
	public void setmOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
		mOnSizeChangedListener = onSizeChangedListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(mOnSizeChangedListener != null) {
			mOnSizeChangedListener.onSizeChanged(w, h);
		}
	}
}
