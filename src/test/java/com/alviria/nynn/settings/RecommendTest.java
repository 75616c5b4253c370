/*
 * Opens the recommend screen from the settings tab and presses each share button in turn, checking
 * the intent each one starts. The SMS button must start an SMS compose intent, two buttons must
 * start send intents aimed at the packages named in ShareHelper, and the last must start
 * WeiboRequestActivity. Every intent must carry the same download link. The relay activity is then
 * built from its intent and must show an "ok" toast and finish on its own.
 */
package com.alviria.nynn.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 6: recommend the app by SMS, QQ, WeChat and Weibo (through the stand-ins). */
public class RecommendTest extends SettingsTestBase {

    /**
     * The SMS and send texts only need to contain this link, but the relay's content extra must
     * equal it exactly.
     */
    private static final String LINK = "http://download.example/app.apk";

    @Test
    public void eachWaySendsTheAppsDownloadLink() throws Exception {
        newUser("pw1");
        BusinessActivity main = openSettingsTab();
        RecommendActivity screen = openFrom(main, R.id.recommend_setting, RecommendActivity.class);

        screen.findViewById(R.id.send_sms).performClick();
        // getNextStartedActivity pops started intents in order, so each check sees the intent from
        // the click just above it.
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // An smsto: URI with no number leaves the recipient for the user to choose.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(LINK));

        screen.findViewById(R.id.send_qq).performClick();
        Intent qq = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, qq.getAction());
        assertEquals(ShareHelper.QQ_PACKAGE, qq.getPackage());
        assertTrue(qq.getStringExtra(Intent.EXTRA_TEXT).contains(LINK));

        screen.findViewById(R.id.send_weixin).performClick();
        Intent weixin = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, weixin.getAction());
        assertEquals(ShareHelper.WEIXIN_PACKAGE, weixin.getPackage());
        assertTrue(weixin.getStringExtra(Intent.EXTRA_TEXT).contains(LINK));

        // Weibo: the relay screen shares the link and closes on Weibo's answer
        screen.findViewById(R.id.send_weibo).performClick();
        Intent weibo = shadowOf(screen).getNextStartedActivity();
        assertEquals(WeiboRequestActivity.class.getName(), weibo.getComponent().getClassName());
        assertEquals(LINK, weibo.getStringExtra("content"));
        WeiboRequestActivity relay = Robolectric.buildActivity(WeiboRequestActivity.class, weibo).setup().get();
        // Runs pending main-thread work, so the relay can get its answer before the toast and
        // finish checks.
        idle();
        assertEquals("ok", latestToast());
        assertTrue(relay.isFinishing());
    }
}
