/*
 * Plain holder for one invite row as InviteMessgeDao stores it; status may be null when none was
 * stored.
 */
package com.easemob.chatuidemo.domain;

/**
 * 好友邀请消息：邀请人、附言、时间、处理状态，以及邀请人的昵称和头像。
 */
public class InviteMessage {

	/** 状态按 ordinal 存入数据库，只能在末尾追加 */
	public enum InviteMesageStatus {
		/** 收到对方的好友邀请 */
		BEINVITEED,
		/** 对方同意了我的邀请 */
		BEAGREED,
		/** 对方申请加入 */
		BEAPPLYED,
		/** 我同意了对方的邀请 */
		AGREED,
		/** 我拒绝了对方的邀请 */
		REFUSED
	}

	/**
	 * The table's autoincrement key: 0 until saveMessage sets it, -1 after a failed insert.
	 */
	private int id;
	private String from;
	private String groupId;
	private String reason;
	/**
	 * Stored in the time column, which getMessagesList sorts on.
	 */
	private long time;
	/**
	 * Persisted as ordinal(): BEINVITEED is 0 and REFUSED 4; IMManager counts BEINVITEED rows as
	 * unanswered.
	 */
	private InviteMesageStatus status;
	private String nickname;
	private String avator;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}
}
