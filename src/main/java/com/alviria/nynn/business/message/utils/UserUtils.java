/*
 * Static helpers that resolve a chat user's nickname and avatar and show them in views.
 * getUserInfo looks the id up in the contact list held by YnHXSDKHelper and, when the nick is
 * missing or equals the username, asks the server through BusinessUtil.getJSONDataByPost.
 * setUserAvatar and setUserNick then fall back to IMExpertStore and further server queries before
 * writing to Picasso or a TextView. The current user's data comes from the profile manager
 * instead, and saveUserInfo writes a contact back. Each server lookup returns its User directly to
 * the caller.
 */
package com.alviria.nynn.business.message.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alviria.nynn.R;
import com.alviria.nynn.business.message.IMExpertStore;
import com.alviria.nynn.business.message.YnHXSDKHelper;
import com.alviria.nynn.business.message.controller.HXSDKHelper;
import com.alviria.nynn.login.User;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;

public class UserUtils {

    /**
     * Created lazily by the first avatar or nick call that needs it and reused afterwards, so it
     * keeps the Context of that first call.
     */
    private static IMExpertStore mIMExpertStore;

    /**
     * Never returns null: an id missing from the contact list yields a fresh User(hxid) with no
     * server query and nothing stored. For a contact whose nick is empty or equal to its username,
     * the server result replaces nick and avatar on that User object; for example, nickname "" and
     * username "abc" from the server give nick "abc".
     */
    public static User getUserInfo(String hxid) {
        User user = ((YnHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get(hxid);
        if (null != user && (TextUtils.isEmpty(user.getNick()) || user.getNick().equals(user.getUsername()))) {
            String url = BaseURL.Base_Url + BaseURL.FindContantsByIdRequest;
            String data = "userid=" + hxid;
            try {
                User serverUser = BusinessUtil.getJSONDataByPost(url, data);
                if (serverUser != null) {
                    user.setNick(serverUser.getNickName() == null || "".equals(serverUser.getNickName()) ? serverUser.getUserName() : serverUser.getNickName());
                    user.setAvatar(serverUser.getAvatar());
                } else {
                    // A null server reply sets the nick to the id; an exception is only printed
                    // and leaves the contact's nick as it was.
                    user.setNick(hxid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null == user)
            user = new User(hxid);
        return user;
    }

    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        User user = getUserInfo(username);
        // The expert store is consulted only when the avatar is null; an empty avatar string skips
        // it.
        if( user != null && user.getAvatar() == null){
            if(mIMExpertStore == null){
                mIMExpertStore = new IMExpertStore(context);
            }
            User expert = mIMExpertStore.getIMEXpertInfo(username);
            if(expert.getAvatar() != null && !"".equals(expert.getAvatar())){
                user.setAvatar(expert.getAvatar());
            }
        }

        if (user != null && user.getAvatar() != null) {
            // Avatars of other users are relative paths appended to Base_Url, with default_avatar
            // shown while loading.
            Picasso.with(context).load(BaseURL.Base_Url + user.getAvatar()).placeholder(R.drawable.default_avatar).into(imageView);
        } else if( user != null && TextUtils.isEmpty(user.getAvatar())){
            String url = BaseURL.Base_Url + BaseURL.FindContantsByIdRequest;
            String data = "userid=" + username;
            try {
                User serverUser = BusinessUtil.getJSONDataByPost(url, data);
                if (serverUser != null) {
                    user.setAvatar(serverUser.getAvatar());
                    Picasso.with(context).load(BaseURL.Base_Url + user.getAvatar()).placeholder(R.drawable.default_avatar).into(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            Picasso.with(context).load(R.drawable.default_avatar)
                    .into(imageView);
        }
    }

    public static void setCurrentUserAvatar(Context context, ImageView imageView) {
        User user = ((YnHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager().getCurrentUserInfo();
        Log.d("userutils","setCurrentUserAvatar"+user.getAvatar());
        if (user != null && user.getAvatar() != null &&!user.getAvatar().equals("")) {
            // The current user's avatar is loaded as given, without the Base_Url prefix used in
            // setUserAvatar.
            Picasso.with(context).load(user.getAvatar()).placeholder(R.drawable.default_avatar).into(imageView);
        } else {
            Picasso.with(context).load(R.drawable.default_avatar)
                    .into(imageView);
        }
    }

    /**
     * Nick lookup order mirrors setUserAvatar: contact list or server, then the expert store when
     * the nick is null, then a server query when the nick is still null or equals the username.
     */
    public static void setUserNick(String username, TextView textView){
       User user = getUserInfo(username);
        if(user != null && user.getNick() == null){
            if(mIMExpertStore == null){
                mIMExpertStore = new IMExpertStore(textView.getContext());
            }
            User expert = mIMExpertStore.getIMEXpertInfo(username);
            if(expert.getNick() != null && !"".equals(expert.getNick())){
                user.setNick(expert.getNick());
            }
        }
        if(user != null ){
            // No nick, or a nick equal to the username, is treated as no real nickname and
            // triggers a fresh server query.
            if(user.getNick() == null || user.getNick().equals(user.getUsername())) {
                String url = BaseURL.Base_Url + BaseURL.FindContantsByIdRequest;
                String data = "userid=" + username;
                try {
                    User serverUser = BusinessUtil.getJSONDataByPost(url, data);
                    if (serverUser != null) {
                        user.setNick(serverUser.getNickName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Shows whatever nick remains after the lookups, which may be the server's nickname
            // even when that is null or empty.
            textView.setText(user.getNick());
        }else{
            String url = BaseURL.Base_Url + BaseURL.FindContantsByIdRequest;
            String data = "userid=" + username;
            try {
                User serverUser = BusinessUtil.getJSONDataByPost(url, data);
                if (serverUser != null) {
                    textView.setText(serverUser.getNickName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            textView.setText(username);
        }

    }

    public static void setCurrentUserNick(TextView textView) {
        User user = ((YnHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager().getCurrentUserInfo();
        // A null view is skipped silently; the current user is still fetched first.
        if(textView != null){
            textView.setText(user.getNick());
        }
    }

    /**
     * 保存或更新某个用户
     *
     * @param newUser
     */
    public static void saveUserInfo(User newUser) {
        if (newUser == null || newUser.getUsername() == null) {
            return;
        }
        ((YnHXSDKHelper) HXSDKHelper.getInstance()).saveContact(newUser);
    }
}
