/*
 * Colours a view tree from the settings. applyColors reads each view's String tag, treats its
 * whitespace-separated "clr_" words as colour names looked up in IAppData, and walks every
 * descendant.
 */
package com.zalnovio.app.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;

/**
 * Colours views by the "clr_NAME" words of their tags, from the settings' colours.
 */
public class LayoutApplier {

	private static final LayoutApplier sInstance = new LayoutApplier();
	private static final String COLOR_PREFIX = "clr_";

	public static LayoutApplier getInstance() {
		return sInstance;
	}

	/**
	 * Colours root and every view under it: names ending "_txt" colour the text, other names the
	 * background.
	 */
	public void applyColors(View root) {
		if(root.getTag() instanceof String) {
			for(String word : ((String)root.getTag()).split("\\s+")) {
				// The colour name is the word without its prefix, with "_txt" included: the tag
				// "clr_header clr_title_txt" looks up "header" and "title_txt". Words without the
				// prefix, or naming no colour, are skipped.
				Integer color = word.startsWith(COLOR_PREFIX) ? Injector.getInstance().inject(IAppData.class).getColor(word.substring(COLOR_PREFIX.length())) : null;
				if(color == null) {
					continue;
				}
				if(word.endsWith("_txt")) {
					if(root instanceof TextView) {
						((TextView)root).setTextColor(color);
					}
				} else {
					// When several background words match, the last one wins.
					root.setBackgroundColor(color);
				}
			}
		}
		if(root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)root;
			for(int i = 0; i < group.getChildCount(); i++) {
				applyColors(group.getChildAt(i));
			}
		}
	}
}
