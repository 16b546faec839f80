package com.facebook.share.model;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's shared content: it keeps what its builder was given, for the
 * screen that shows it.
 */
public abstract class ShareContent {
	private final Bundle m_Values;

	protected ShareContent(Bundle values) {
		m_Values = values;
	}

	public Bundle getValues() {
		return m_Values;
	}
}
