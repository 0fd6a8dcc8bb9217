/*
 * Drives the library's host-facing calls against the shared test union server and checks that each
 * one changes what happens. A custom login type routes the page's login to the host's listener,
 * and onDestroy drops a partner open that is waiting for a token. clearUnionData makes the panel
 * fetch again, and the authorities prefix picks the FileProvider used to install an APK. All four
 * steps run in one test on one MainActivity and one message screen, so each step starts from the
 * state the one before left. HostState is captured before the test and restored after it, so
 * library settings do not carry into other test classes.
 */
package com.eldevan.appunionlib;

import static com.eldevan.appunionlib.UnionWebScreensTest.host;
import static com.eldevan.appunionlib.UnionWebScreensTest.idle;
import static com.eldevan.appunionlib.UnionWebScreensTest.js;
import static com.eldevan.appunionlib.UnionWebScreensTest.nextStarted;
import static com.eldevan.appunionlib.UnionWebScreensTest.openMsgScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnerel.shop.MainActivity;
import com.eldevan.appunionlib.activity.UnionMsgWebViewActivity;
import com.eldevan.appunionlib.common.EldeVanUnion;
import com.eldevan.appunionlib.listener.EldeVanUnionListener;
import com.eldevan.appunionlib.listener.OnLoginListener;
import com.eldevan.appunionlib.utils.UnionUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import unionserver.UnionServer;

/** The host-facing calls of EldeVanUnionLib that have an effect of their own. */
@RunWith(RobolectricTestRunner.class)
public class EldeVanUnionLibTest {

    /**
     * Request path looked up in the server's call log to tell whether the panel fetched its data.
     */
    private static final String BIND_INFO = "/gslmApi2/api2/unionapi/queryBindInfo";
    /**
     * Shared by the class; its calls list records the path of each request it received.
     */
    private static UnionServer server;
    private UnionWebScreensTest.HostState hostState;

    @BeforeClass
    public static void startServer() {
        server = UnionTestSupport.server();
    }

    @Before
    public void keepHostState() {
        hostState = new UnionWebScreensTest.HostState();
    }

    @After
    public void restoreHostState() {
        hostState.restore();
    }

    @Test
    public void hostCallsTakeEffect() throws Exception {
        EldeVanUnionLib lib = EldeVanUnionLib.getInstance();
        MainActivity host = host();
        View logo = host.findViewById(R.id.unionlib_rl_start);
        // Waiting for the logo ensures the start config has arrived before the message screen
        // opens.
        UnionTestSupport.await(() -> logo.getVisibility() == View.VISIBLE);
        UnionMsgWebViewActivity msg = openMsgScreen(host);

        // login type "custom" with a login listener: the page's login goes to the host
        List<Context> logins = new ArrayList<>();
        lib.setLoginType(EldeVanUnion.LOGIN_TYPE_CUSTOM);
        lib.registerLoginListener(new OnLoginListener() {
            @Override
            public void startLogin(Context context) {
                logins.add(context);
            }
        });
        // Invokes the page's toLogin bridge call with an empty argument, as a web page would.
        js(msg, "toLogin", "");
        // The listener must be called exactly once, with the message screen itself as context.
        assertEquals(Collections.<Context>singletonList(msg), logins);

        // a partner page waits for the host's token; destroy drops it, so a late token opens nothing
        lib.registerListener(new EldeVanUnionListener() {
            @Override
            public void getToken() {
            }
        });
        // With ifSso 0 the library asks the host for a token through the listener above, whose
        // getToken does nothing, so the open stays pending.
        js(msg, "startApp", "{\"ifSso\":0,\"appKey\":\"ssoapp\",\"browserFallbackUrl\":\"" + server.baseUrl() + "/files/h5.html\"}");
        lib.onDestroy();
        lib.setUserToken("host-token-zhangsan");
        idle();
        // A token arriving after onDestroy starts no activity, because the waiting request was
        // dropped.
        assertNull(nextStarted());

        // clear data: the panel fetches its data again on the next open
        int fetched = calls(BIND_INFO);
        panel(logo);
        // The module's text appears only once the panel's data has loaded.
        UnionTestSupport.await(() -> shows(host.getWindow().getDecorView(), "保险商城"));
        panel(host.findViewById(R.id.rl_left_exit));
        lib.clearUnionData(host);
        panel(logo);
        // Two more calls are needed, one for the first open and one for the open after clearing.
        UnionTestSupport.await(() -> calls(BIND_INFO) >= fetched + 2);

        // authorities prefix: the install hands the APK over under the prefix's FileProvider
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "partner.apk");
        // Puts external storage at the parent of the Download folder, so the APK's file sits
        // inside it.
        ShadowEnvironment.setExternalStorageDirectory(apk.getParentFile().getParentFile().toPath());
        apk.getParentFile().mkdirs();
        Files.copy(Paths.get("target/unionserver/partner.apk"), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(host.getPackageManager()).setCanRequestPackageInstalls(true);
        ProviderInfo provider = new ProviderInfo();
        // The authority is the prefix set below followed by ".eldevan.unionlib". Registering it
        // with the file paths resource lets FileProvider map the APK's path to a content URI.
        provider.authority = "com.example.host.eldevan.unionlib";
        provider.name = "android.support.v4.content.FileProvider";
        provider.packageName = host.getPackageName();
        provider.applicationInfo = host.getApplicationInfo();
        provider.metaData = new Bundle();
        provider.metaData.putInt("android.support.FILE_PROVIDER_PATHS", R.xml.unionlib_file_paths);
        shadowOf(host.getPackageManager()).addOrUpdateProvider(provider);
        lib.setAuthoritiesPrefix("com.example.host");
        UnionUtils.installApk(host, apk.getPath());
        Intent install = nextStarted();
        // The install intent's URI must use the prefix's authority, not one built from the app's
        // own package.
        assertEquals("com.example.host.eldevan.unionlib", install.getData().getAuthority());
    }

    /** Taps the logo or the panel's exit and lets the panel's animation run. */
    private static void panel(View tap) {
        // Two simulated seconds cover the panel's open or close animation.
        tap.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static int calls(String path) {
        // Counts the requests whose path matches exactly, across everything the server has seen.
        return Collections.frequency(server.calls, path);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Depth-first search: the loop runs only for ViewGroups, so any other view that is not a
        // matching TextView gives false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
