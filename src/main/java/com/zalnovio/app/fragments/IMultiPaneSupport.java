/*
 * Lets a fragment be told, and report, whether it shows beside another fragment.
 */
package com.zalnovio.app.fragments;

/**
 * A fragment that can show beside another one, in a multi pane layout.
 */
public interface IMultiPaneSupport {

	void setMultiPaneDisplay(boolean multiPaneDisplay);

	boolean isMultiPaneDisplay();
}
