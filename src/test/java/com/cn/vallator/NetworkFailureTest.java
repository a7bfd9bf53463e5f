/*
 * Checks that two network failures end in a "网络异常" toast and leave the user on the screen they
 * were on. The first test runs its own HttpServer, which answers getversion with well-formed JSON
 * and every other path with an HTML page. The second test stops the server that WantTestCase
 * started, just before the register button is tapped. Both rely on WantTestCase's app field and on
 * await, which runs the main looper until the toast shows.
 */
package com.cn.vallator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.cn.vallator.ui.FastRegisterActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/** WantHttpBase's fail(request) as the screens show it: a body that isn't JSON, a server that can't be reached. */
public class NetworkFailureTest extends WantTestCase {

    @Test
    public void welcomeShowsNetworkErrorOnABodyThatIsNotJson() throws Exception {
        // a server that knows the version but answers everything else with an HTML page
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", exchange -> {
            boolean version = exchange.getRequestURI().getPath().endsWith("/getversion");
            // Only a path ending in /getversion gets a JSON body, so only the requests after the
            // version check meet the HTML page.
            byte[] body = (version ? "{\"versionCode\":0,\"url\":\"\",\"content\":\"\",\"force\":0}"
                    : "<html>502 Bad Gateway</html>").getBytes(StandardCharsets.UTF_8);
            // The length passed is the UTF-8 byte count, which must equal the number of bytes
            // written below.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        html.start();
        try {
            System.setProperty("want.server", "http://127.0.0.1:" + html.getAddress().getPort());
            // The run starts as a later launch with no update notes to show.
            app.mWantShare.setIsFirstLogin(false);
            app.mWantShare.setIsShowUpdateContent(false);
            fix(39.9, 116.4);
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
            // The tip stays hidden and no next screen is started, so the failure keeps the user on
            // the welcome screen.
            assertEquals(View.GONE, welcome.findViewById(R.id.welcome_tip_message).getVisibility());
            assertNull(shadowOf(welcome).getNextStartedActivity());
        } finally {
            // stop(0) runs in finally, so the port is released even when an assertion fails.
            html.stop(0);
        }
    }

    @Test
    public void registerShowsNetworkErrorWhenTheServerIsGone() throws Exception {
        // The QQ open id and nickname are set before the screen is built, as a login would leave
        // them.
        app.mTencent.getQQToken().setOpenId("qq-9");
        app.nickName = "小白";
        FastRegisterActivity register = Robolectric.buildActivity(FastRegisterActivity.class,
                new Intent(app, FastRegisterActivity.class)).setup().get();
        // The server is stopped only after setup, so the screen is built while it is up and only
        // the register request finds nothing listening.
        server.stop();
        register.findViewById(R.id.fast_register_btn).performClick();
        await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        // app.mine stays null, so no user was taken as signed in.
        assertNull(app.mine);
    }
}
