package com.alviria.nynn.business.message;

import com.alviria.nynn.business.message.controller.HXSDKHelper;
import com.alviria.nynn.business.message.db.UserDao;
import com.alviria.nynn.business.util.UploadAvatarUtil;
import com.alviria.nynn.login.User;
import com.alviria.nynn.login.UserStore;
import com.alviria.nynn.util.BaseURL;
import com.easemob.chat.EMChatManager;

import java.util.Map;

/**
 * The app's chat helper: the contact list, kept in memory and saved through UserDao, and the
 * current user's profile.
 */
public class YnHXSDKHelper extends HXSDKHelper {

	private Map<String, User> contactList;
	private UserProfileManager userProfileManager;

	public static YnHXSDKHelper getInstance() {
		return (YnHXSDKHelper) HXSDKHelper.getInstance();
	}

	/** The contacts by chat id, read from the database the first time. */
	public synchronized Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = new UserDao(appContext).getContactList();
		}
		return contactList;
	}

	/** Replaces the contacts in memory (the callers save them through UserDao themselves). */
	public synchronized void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/** Adds or updates one contact, in memory and in the database. */
	public synchronized void saveContact(User user) {
		getContactList().put(user.getUsername(), user);
		new UserDao(appContext).saveContact(user);
	}

	public synchronized UserProfileManager getUserProfileManager() {
		if (userProfileManager == null) {
			userProfileManager = new UserProfileManager();
		}
		return userProfileManager;
	}

	@Override
	protected synchronized void onLogout() {
		contactList = null;
	}

	/** The signed-in user's chat profile. */
	public class UserProfileManager {

		/** The signed-in user as a chat contact: chat id = user id, nick, avatar. */
		public User getCurrentUserInfo() {
			User account = new UserStore(appContext).getUserInfo();
			User me = new User(account.getUserId());
			me.setNick(account.getNickName());
			me.setAvatar(avatarAddress(account.getAvatar()));
			return me;
		}

		/** The chat nick follows the user's nick name. */
		public boolean updateParseNickName(String nickName) {
			return EMChatManager.getInstance().updateCurrentUserNick(nickName);
		}

		/**
		 * Uploads the picture as the signed-in user's avatar (file "<userid>.png") and keeps the
		 * server's path of it in UserStore; returns the avatar's full address, or null when there
		 * is no picture or the upload fails.
		 */
		public String uploadUserAvatar(byte[] data) {
			UserStore store = new UserStore(appContext);
			User account = store.getUserInfo();
			String path = UploadAvatarUtil.sendImageByByteArray(
					BaseURL.Base_Url + BaseURL.UploadAvatarRequest, data, account.getUserId() + ".png");
			if (path == null) {
				return null;
			}
			account.setAvatar(path);
			store.setUserInfo(account);
			return avatarAddress(path);
		}
	}

	/**
	 * The chat profile's avatar is a full address (UserUtils loads it as given): a server path
	 * (UserStore keeps "/upload/...") is put under the server's address; a full one (a QQ user's)
	 * and "" stay as they are.
	 */
	static String avatarAddress(String avatar) {
		if (avatar != null && avatar.startsWith("/")) {
			return BaseURL.Base_Url + avatar;
		}
		return avatar;
	}
}
