package com.alviria.nynn.business.message.domain;

/**
 * A friend or group invitation, as the table new_friends_msgs keeps it (InviteMessgeDao names its
 * columns): who it is from, when, why, its status, the group it is about, and whether this user
 * sent it.
 */
public class InviteMessage {

	/** Where an invitation stands; stored as the ordinal. */
	public enum InviteMessageStatus {
		/** someone invited this user as a friend */
		BEINVITEED,
		/** this user's invitation was refused */
		BEREFUSED,
		/** this user's invitation was agreed to */
		BEAGREED,
		/** someone asked to join this user's group */
		BEAPPLYED,
		/** this user agreed */
		AGREED,
		/** this user refused */
		REFUSED
	}

	private int id;
	private String from;
	private long time;
	private String reason;
	private InviteMessageStatus status;
	private String groupId;
	private String groupName;
	private boolean isInviteFromMe;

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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMessageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMessageStatus status) {
		this.status = status;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isInviteFromMe() {
		return isInviteFromMe;
	}

	public void setInviteFromMe(boolean isInviteFromMe) {
		this.isInviteFromMe = isInviteFromMe;
	}
}
