/*
 * Builder values go into a Bundle for the share screen, with both URLs stored as Uri parcelables.
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's link to share.
 */
public final class ShareLinkContent extends ShareContent {
	private ShareLinkContent(Bundle values) {
		super(values);
	}

	public static class Builder {
		private final Bundle m_Values = new Bundle();

		public Builder setContentTitle(String title) {
			m_Values.putString("title", title);
			return this;
		}

		public Builder setContentDescription(String description) {
			m_Values.putString("description", description);
			return this;
		}

		public Builder setContentUrl(Uri url) {
			m_Values.putParcelable("url", url);
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			m_Values.putParcelable("image_url", imageUrl);
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(m_Values);
		}
	}
}
