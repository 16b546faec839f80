/*
 * Builder values go into a Bundle for the game request screen, with the action type stored as its
 * enum name.
 */
package com.facebook.share.model;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's game request.
 */
public final class GameRequestContent extends ShareContent {
	public enum ActionType {
		SEND,
		ASKFOR,
		TURN
	}

	private GameRequestContent(Bundle values) {
		super(values);
	}

	public static class Builder {
		private final Bundle m_Values = new Bundle();

		public Builder setTo(String to) {
			m_Values.putString("to", to);
			return this;
		}

		public Builder setActionType(ActionType actionType) {
			m_Values.putString("action_type", actionType.name());
			return this;
		}

		public Builder setObjectId(String objectId) {
			m_Values.putString("object_id", objectId);
			return this;
		}

		public Builder setMessage(String message) {
			m_Values.putString("message", message);
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(m_Values);
		}
	}
}
