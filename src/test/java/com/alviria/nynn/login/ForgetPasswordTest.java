package com.alviria.nynn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.alviria.nynn.AppTestBase;
import com.alviria.nynn.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServers;

/** Job 5: forgot password, from the login screen. */
public class ForgetPasswordTest extends AppTestBase {

    private ForgetPasswordActivity openFromLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        assertFalse(login.isFinishing());
        Intent intent = waitForStarted(login, ForgetPasswordActivity.class);
        return Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
    }

    @Test
    public void aKnownAccountGetsTheMessageAndTheButtonCountsDown() throws Exception {
        final ForgetPasswordActivity screen = openFromLogin();
        final Button button = (Button) screen.findViewById(R.id.commit_button);
        assertFalse(button.isEnabled());
        ((EditText) screen.findViewById(R.id.regist_user_name)).setText("wang");
        assertTrue(button.isEnabled());
        button.performClick();

        waitFor("the message-sent toast", new Condition() {
            public boolean holds() {
                return screen.getString(R.string.getMessage).equals(latestToast());
            }
        });
        waitFor("the countdown", new Condition() {
            public boolean holds() {
                return "179".equals(button.getText().toString());
            }
        });
        assertFalse(button.isEnabled());
        // the server sent the new password to the account's phone
        assertTrue(StubServers.table("sms").contains("13800000005"));
        screen.finish();
    }

    @Test
    public void anUnknownAccountGetsTryAgain() throws Exception {
        final ForgetPasswordActivity screen = openFromLogin();
        int sent = new JSONArray(StubServers.table("sms")).length();
        ((EditText) screen.findViewById(R.id.regist_user_name)).setText("nobody");
        screen.findViewById(R.id.commit_button).performClick();
        waitFor("the try-again toast", new Condition() {
            public boolean holds() {
                return screen.getString(R.string.tryAgain).equals(latestToast());
            }
        });
        assertEquals(sent, new JSONArray(StubServers.table("sms")).length());
        assertTrue(screen.findViewById(R.id.commit_button).isEnabled());
    }
}
