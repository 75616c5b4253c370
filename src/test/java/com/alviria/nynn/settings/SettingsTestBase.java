package com.alviria.nynn.settings;

import android.content.Intent;

import com.alviria.nynn.AppTestBase;
import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.login.LoginActivity;
import com.alviria.nynn.login.User;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import stubserver.StubServers;

/**
 * Base of the settings tests: each test works as an account of its own, registered on the stand-in
 * server (the server lives for the whole run, so changing a seeded account would touch other
 * tests), and reaches the settings screens from the main screen's settings tab.
 */
public abstract class SettingsTestBase extends AppTestBase {

    private static int accounts;

    /** Registers a new account with that password and logs in as it, as the login screen does. */
    protected static User newUser(String password) throws Exception {
        String account = "settings" + System.nanoTime() % 100000000L + "x" + (++accounts);
        boolean made = BusinessUtil.getStateAction(BaseURL.Base_Url + BaseURL.Reg_Request,
                "account=" + account + "&password=" + password + "&phoneNumber=13900000000"
                        + "&email=" + account + "@example.com&nickName=");
        if (!made) {
            throw new AssertionError("the stand-in server refused the account " + account);
        }
        return loginAs(account, password);
    }

    /**
     * From the app's start: the launcher (the login screen, which goes on to the main screen when
     * a login is stored), then the main screen's settings tab.
     */
    protected static BusinessActivity openSettingsTab() throws Exception {
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent intent = waitForStarted(start, BusinessActivity.class);
        BusinessActivity main = Robolectric.buildActivity(BusinessActivity.class, intent).setup().get();
        main.findViewById(R.id.tab_settings).performClick();
        idle();
        return main;
    }

    /** The stand-in server's row of that table whose field has that value, or null. */
    protected static JSONObject serverRow(String table, String field, String value) throws Exception {
        JSONArray rows = new JSONArray(StubServers.table(table));
        for (int i = 0; i < rows.length(); i++) {
            if (value.equals(rows.getJSONObject(i).optString(field))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }
}
