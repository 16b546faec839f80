/*
 * Tests Xiaomi push through SDKManager: registering, setting and unsetting an alias and a topic,
 * and messages delivered by broadcast. Each outcome is observed as a Unity message to
 * MiPushBinding.recvMessage carrying a JSON argument, which PushMessages strips down to the JSON
 * alone. Deliver sends the receiver's broadcast the way the push service would and then idles so
 * the receiver runs.
 */
package com.zenvorio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/** The JSON of each message that MiPushBinding.recvMessage got. */
	private static List<String> PushMessages() {
		// UnityMessages returns a new list, so its entries can be replaced in place below.
		List<String> messages = GameTestSupport.UnityMessages();
		for (int i = 0; i < messages.size(); i++) {
			String message = messages.get(i);
			// Every Unity message in these tests is expected to be a push message; any other
			// message fails here.
			assertTrue(message, message.startsWith("MiPushBinding.recvMessage("));
			// Keeps only what lies between the prefix and the closing parenthesis, e.g.
			// "MiPushBinding.recvMessage({...})" becomes "{...}".
			messages.set(i, message.substring("MiPushBinding.recvMessage(".length(), message.length() - 1));
		}
		return messages;
	}

	/** Sends to the app's receiver what the push service would. */
	private static void Deliver(BaseGameActivity game, Serializable message) {
		// setPackage limits the broadcast to this app's own receivers.
		game.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(game.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
		GameTestSupport.Idle();
	}

	@Test
	public void registerPushKeepsRegIdAndReportsIt() throws Exception {
		GameTestSupport.StartGame();
		SDKManager.Instance().registerPush();
		GameTestSupport.Idle();

		// The id SDKManager keeps must match the first argument of the reported register result.
		String regId = SDKManager.Instance().getRegId();
		JSONObject result = new JSONObject(PushMessages().get(0));
		assertEquals("register", result.getString("command"));
		assertEquals(0, result.getInt("resultCode"));
		assertEquals(regId, result.getJSONArray("arguments").getString(0));
	}

	@Test
	public void aliasAndTopicAreKeptAndReported() throws Exception {
		GameTestSupport.StartGame();
		SDKManager sdk = SDKManager.Instance();
		sdk.registerPush();
		// The second argument is passed as null in every alias and topic call here.
		sdk.setAlias("hero", null);
		sdk.subscribe("news", null);
		GameTestSupport.Idle();
		// Read only after the idle, once the command results have been processed.
		assertEquals(Collections.singletonList("hero"), sdk.getAllAlias());
		assertEquals(Collections.singletonList("news"), sdk.getAllTopic());

		sdk.unsetAlias("hero", null);
		sdk.unsubscribe("news", null);
		GameTestSupport.Idle();
		assertTrue(sdk.getAllAlias().isEmpty());
		assertTrue(sdk.getAllTopic().isEmpty());

		List<String> messages = PushMessages();
		// Indexes follow call order: register is 0 and set-alias 1, so unsubscribe-topic, the
		// fifth call, is 4; the exact string also fixes the key order.
		assertEquals("{\"command\":\"set-alias\",\"resultCode\":0,\"arguments\":[\"hero\"]}", messages.get(1));
		assertEquals("{\"command\":\"unsubscribe-topic\",\"resultCode\":0,\"arguments\":[\"news\"]}", messages.get(4));
	}

	@Test
	public void pushedMessageReachesUnityButBareCommandResultDoesNot() throws Exception {
		BaseGameActivity game = GameTestSupport.StartGame();
		MiPushMessage message = new MiPushMessage();
		message.setMessageId("m1");
		message.setTitle("Dragons");
		message.setContent("Come back");
		// passThrough 1 is expected to reach Unity unchanged in the message's JSON.
		message.setPassThrough(1);
		Deliver(game, message);
		// A bare command result with null arguments and reason, delivered by broadcast, is
		// expected to produce no Unity message.
		Deliver(game, new MiPushCommandMessage("register", 0, null, null));

		List<String> messages = PushMessages();
		// Exactly one message means only the pushed message was forwarded.
		assertEquals(1, messages.size());
		JSONObject json = new JSONObject(messages.get(0));
		assertEquals("m1", json.getString("messageId"));
		assertEquals("Dragons", json.getString("title"));
		assertEquals("Come back", json.getString("content"));
		assertEquals(1, json.getInt("passThrough"));
	}
}
