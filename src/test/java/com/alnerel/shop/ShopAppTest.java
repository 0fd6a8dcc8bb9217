/*
 * Robolectric tests that start MainActivity and check the app end to end. They cover the splash
 * and union view at launch and single sign-on intents becoming JS events. They also cover the
 * message setting sent on return, the JS login, pay and splash modules, and SDK pages opened with
 * the host token. One local server, created before all tests, answers SDK calls and records paths.
 * Static state such as globalUserToken and the SDK user outlives a test, so tests that depend on
 * it set it first.
 */
package com.alnerel.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alnerel.shop.CLUnion.CLUnionModule;
import com.alnerel.shop.pay.PayModule;
import com.eldevan.appunionlib.CommonWebViewActivity;
import com.eldevan.appunionlib.EldeVanUnionLib;
import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.UnionTestSupport;
import com.eldevan.appunionlib.bean.UnionHtmlBean;
import com.eldevan.appunionlib.utils.UnionUtils;
import com.eldevan.appunionlib.views.EldeVanUnionView;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.pingplusplus.android.PaymentActivity;

import org.devio.rn.splashscreen.SplashScreenModule;
import org.json.JSONException;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unionserver.UnionServer;

@RunWith(RobolectricTestRunner.class)
public class ShopAppTest {
  private static UnionServer server;
  /**
   * Unix time in whole seconds, fixed once when the class loads, so each signed intent in a run
   * carries the same timestamp it was signed with.
   */
  private static final String NOW = String.valueOf(System.currentTimeMillis() / 1000);

  @BeforeClass
  public static void startServer() {
    server = UnionTestSupport.server();
  }

  private static ReactContext react() {
    Application app = RuntimeEnvironment.getApplication();
    // Reached through MainApplication's host, so tests see the same context the app's native
    // modules live in.
    return ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
  }

  /** The values emitted to JS under this event name, in order. */
  private static List<WritableMap> emitted(String name) {
    // Kept in emission order; other names are skipped, so an empty list means the event never
    // fired under this name.
    List<WritableMap> found = new ArrayList<>();
    for (Map.Entry<String, Object> event : react().getEmittedEvents()) {
      if (name.equals(event.getKey())) {
        found.add((WritableMap) event.getValue());
      }
    }
    return found;
  }

  private static Intent ssoIntent(String userToken, String signCode) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    intent.putExtra("userToken", userToken);
    intent.putExtra("fromAppKey", "partner");
    intent.putExtra("timestamp", NOW);
    // A null signCode leaves the extra out entirely, which tests the missing-code path.
    if (signCode != null) {
      intent.putExtra("signCode", signCode);
    }
    return intent;
  }

  private static String sign(String userToken, String timestamp) {
    try {
      // Joins the token, the fixed "partner" key, the timestamp and the sign key in that order;
      // the SSO tests show the app accepts a code built this way.
      byte[] digest = MessageDigest.getInstance("MD5").digest((userToken + "partner" + timestamp + "YOUR_SIGN_KEY").getBytes());
      // %032x over a positive BigInteger gives 32 lowercase hex digits and keeps leading zeros,
      // e.g. a digest starting 0x0a prints "0a…", the same format Md5Util produces.
      return String.format("%032x", new BigInteger(1, digest));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  // Splash, union view over the window, SDK initialised by the Application, logo shown once the start config came
  @Test
  public void startShowsSplashAndUnionLogo() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    // The splash is the last dialog shown during setup, and it must not be cancelable.
    Dialog splash = ShadowDialog.getLatestDialog();
    assertTrue(splash.isShowing());
    assertFalse(shadowOf(splash).isCancelable());
    assertSame(RuntimeEnvironment.getApplication(), EldeVanUnionLib.getInstance().getApplication());
    View content = activity.findViewById(android.R.id.content);
    EldeVanUnionView unionView = (EldeVanUnionView) ((ViewGroup) content).getChildAt(1);
    View logo = unionView.findViewById(R.id.unionlib_rl_start);
    // The logo appears only after the start config arrives from the server, so the test polls
    // rather than checking once.
    UnionTestSupport.await(() -> logo.getVisibility() == View.VISIBLE);
    assertTrue(server.calls.contains("/gslmApi2/api/service/translog.shtml"));
  }

  // A signed launch intent (a cold start, before JS runs) and a signed new intent hand the token on to JS
  @Test
  public void singleSignOnEmitsUserToken() {
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class, ssoIntent("sso-1", sign("sso-1", NOW))).setup();
    // newIntent reaches the already running activity, covering the path after the cold launch.
    controller.newIntent(ssoIntent("sso-2", sign("sso-2", NOW)));

    List<WritableMap> tokens = emitted("userToken");
    assertEquals(2, tokens.size());
    assertEquals("sso-1", tokens.get(0).getString("userToken"));
    assertEquals("sso-2", tokens.get(1).getString("userToken"));
  }

  // A wrong or missing sign code, or an old signed intent played again, emits nothing
  @Test
  public void badSignCodeEmitsNothing() {
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class, ssoIntent("sso-1", sign("other", NOW))).setup();
    controller.newIntent(ssoIntent("sso-1", null));
    // ssoIntent sets NOW as the timestamp, and the next line overwrites it. Code and timestamp
    // then agree, and only the timestamp's distance from NOW is left to reject.
    Intent replayed = ssoIntent("sso-1", sign("sso-1", "1735689600"));
    controller.newIntent(replayed.putExtra("timestamp", "1735689600"));

    assertTrue(emitted("userToken").isEmpty());
  }

  // Back to the front, the app tells JS whether notifications are on
  @Test
  public void restartEmitsMessageSetting() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    controller.pause().stop().restart().start().resume();

    List<WritableMap> settings = emitted("setMessageSetting");
    // Exactly one event, so the first launch sends none and only the return does.
    assertEquals(1, settings.size());
    assertTrue(settings.get(0).getBoolean("isOpened"));
  }

  // Opening an SSO item asks the app for its token; the page opens with the app's token
  @Test
  public void ssoItemOpensWithAppToken() {
    Robolectric.buildActivity(MainActivity.class).setup();
    // Set after setup so the token in use is the one the app holds when openTarget runs.
    MainApplication.globalUserToken = "host-token-zhangsan";
    UnionHtmlBean item = new UnionHtmlBean();
    item.setAppKey("mall");
    item.setIfSso(1);
    item.setWebSiteUrl(server.baseUrl() + "/files/h5.html?m=mall");

    // No loading dialog is passed. Idling the main looper runs any work queued there before the
    // started intent is read.
    UnionUtils.openTarget(item, null);
    shadowOf(Looper.getMainLooper()).idle();

    // The page is started from the Application, not the activity, so it is read from the
    // application's shadow.
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(CommonWebViewActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("host-token-zhangsan", started.getStringExtra("userToken"));
  }

  // JS logs the SDK in by the host token, then out
  @Test
  public void unionManagerLogsInAndOut() throws JSONException {
    Robolectric.buildActivity(MainActivity.class).setup();
    // Clears any user a previous test left, so the later wait proves this login set it.
    UnionUtils.updateUser(null);
    CLUnionModule module = (CLUnionModule) react().getNativeModule("CLUnionManager");

    module.loginEldeVan("{\"token\":\"host-token-zhangsan\"}", null);
    // The host token is stored at once, while the SDK user arrives later from the server's
    // accessUserByToken answer; hence the wait.
    assertEquals("host-token-zhangsan", MainApplication.globalUserToken);
    UnionTestSupport.await(() -> UnionUtils.getCurrentUser() != null);
    assertEquals("10001", UnionUtils.getCurrentUser().getUserId());
    assertTrue(server.calls.contains("/gslmApi2/api2/user/accessUserByToken"));

    module.loginOutEldeVan("{}", null);
    assertEquals("", MainApplication.globalUserToken);
    UnionTestSupport.await(() -> UnionUtils.getCurrentUser() == null);
  }

  // A message with no token fails and changes nothing
  @Test
  public void loginWithoutTokenThrows() {
    Robolectric.buildActivity(MainActivity.class).setup();
    // Reset first so that an empty token after the failure proves nothing was written.
    MainApplication.globalUserToken = "";
    CLUnionModule module = (CLUnionModule) react().getNativeModule("CLUnionManager");

    // The message has no "token" key, and loginEldeVan throws JSONException before touching the
    // stored token.
    assertThrows(JSONException.class, () -> module.loginEldeVan("{\"user\":\"zhangsan\"}", null));
    assertEquals("", MainApplication.globalUserToken);
  }

  // Pay opens the payment screen, whose answer (unpaid) comes back through the activity result
  @Test
  public void payResolvesPaymentResult() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Array slot so the anonymous Promise can store the resolved value for the test to read.
    final Object[] answer = new Object[1];
    react().getNativeModule(PayModule.class).pay("{\"id\":\"ch_1\"}", new Promise() {
      @Override
      public void resolve(Object value) {
        answer[0] = value;
      }
    });

    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
    // Runs the payment screen with the exact intent the app sent, then feeds its result code and
    // intent back to MainActivity.
    Activity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
    Intent result = shadowOf(payment).getResultIntent();
    shadowOf(activity).receiveResult(started.intent, shadowOf(payment).getResultCode(), result);

    WritableMap map = (WritableMap) answer[0];
    // For an unpaid result the app reports "fail" and copies error_msg and extra_msg from the
    // result intent into errorMsg and extraMsg.
    assertEquals("fail", map.getString("result"));
    assertEquals(result.getStringExtra("error_msg"), map.getString("errorMsg"));
    assertEquals(result.getStringExtra("extra_msg"), map.getString("extraMsg"));
  }

  // Every package's module is reachable by its JS name; JS hides the splash through its module
  @Test
  public void modulesReachableByJsName() {
    Robolectric.buildActivity(MainActivity.class).setup();
    ReactContext context = react();
    for (String name : new String[] {"SplashScreen", "PushModule", "PayModule", "CLUnionManager", "MessageModule"}) {
      // Each JS name must map to a module that reports that same name, covering the splash, push,
      // pay, union and message modules.
      assertEquals(name, context.getNativeModule(name).getName());
    }

    ((SplashScreenModule) context.getNativeModule("SplashScreen")).hide();
    // Idles the main looper so that any work hide queued there runs before the dialog is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }
}
