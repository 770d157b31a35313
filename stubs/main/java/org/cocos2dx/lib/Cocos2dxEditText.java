/* Stand-in for the cocos2d-x engine's Java side, whose native engine is not rebuilt here: see README.md. */
package org.cocos2dx.lib;

import android.app.Activity;

/** The engine's one text field. */
public class Cocos2dxEditText {
	private static Cocos2dxEditText instance;

	private final StringBuilder text = new StringBuilder();

	public static Cocos2dxEditText getInstance(Activity activity) {
		if (instance == null) {
			instance = new Cocos2dxEditText();
		}
		return instance;
	}

	/** 1 adds the text at the end (enter), 2 deletes the last character (delete). */
	public void do_something(int action, String value) {
		if (action == 1) {
			text.append(value);
		} else if (action == 2 && text.length() > 0) {
			text.deleteCharAt(text.length() - 1);
		}
	}

	public String getText() {
		return text.toString();
	}
}
