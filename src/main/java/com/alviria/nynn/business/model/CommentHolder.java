package com.alviria.nynn.business.model;

/**
 * One comment (or forum reply): its id, the writer's nick name and avatar (an absolute URL),
 * its floor ("0" for a topic's owner), date-time as the server gives it, and its text.
 */
public class CommentHolder {
	private String commentId;
	private String nickName;
	private String floor;
	private String dateTime;
	private String content;
	private String avatar;

	public CommentHolder() {
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
