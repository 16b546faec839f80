package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for the Xiaomi push client's pushed message. With no push server, only a test sends
 * one, so it sets the fields that it needs.
 */
public class MiPushMessage implements Serializable {
	private String messageId;
	private String title;
	private String description;
	private String content;
	private String alias;
	private String topic;
	private String category;
	private int messageType;
	private int notifyId;
	private int notifyType;
	private int passThrough;

	public String getMessageId() { return messageId; }
	public void setMessageId(String messageId) { this.messageId = messageId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDescription() { return description; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getAlias() { return alias; }
	public String getTopic() { return topic; }
	public String getCategory() { return category; }
	public int getMessageType() { return messageType; }
	public int getNotifyId() { return notifyId; }
	public int getNotifyType() { return notifyType; }
	public int getPassThrough() { return passThrough; }
	public void setPassThrough(int passThrough) { this.passThrough = passThrough; }
}
