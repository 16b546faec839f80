/*
 * Each builder value goes into a Bundle that becomes the invite screen's extras.
 */
package com.facebook.share.model;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's app invite.
 */
public final class AppInviteContent extends ShareContent {
	private AppInviteContent(Bundle values) {
		super(values);
	}

	public static class Builder {
		private final Bundle m_Values = new Bundle();

		public Builder setApplinkUrl(String applinkUrl) {
			m_Values.putString("applink_url", applinkUrl);
			return this;
		}

		public Builder setPreviewImageUrl(String previewImageUrl) {
			m_Values.putString("preview_image_url", previewImageUrl);
			return this;
		}

		public AppInviteContent build() {
			return new AppInviteContent(m_Values);
		}
	}
}
