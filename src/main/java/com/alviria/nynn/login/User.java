package com.alviria.nynn.login;

/**
 * A user of the app in its two roles: the account on the app's server (id, account name, nick
 * name, password, sex, position, phone, location, avatar path) and the chat contact (chat id,
 * nick, header). getUserName is the account name, getUsername the chat id; getNickName is the
 * account's nick name, getNick the contact's shown name.
 */
public class User {

	private String userId;
	private String userName;
	private String nickName;
	private String password;
	private String sex;
	private String position;
	private String phoneNumber;
	private String location;
	private String avatar;

	private String username;
	private String nick;
	private String header;

	public User() {
	}

	/** A chat contact with that chat id. */
	public User(String username) {
		this.username = username;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	@Override
	public String toString() {
		return username != null ? username : String.valueOf(userName);
	}
}
