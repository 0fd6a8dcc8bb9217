/*
 * Runs the shop's MainActivity under Robolectric against a union server given as a system
 * property, and reports what the start produced instead of asserting it. It points ApiUrls at the
 * server and copies any of the four SSO properties that are set into the launch intent. It then
 * pumps the main looper until the start config has decided the logo's state. Finally it prints the
 * union view, the logo, the panel and every event emitted to JS, and draws the whole window into a
 * PNG under target.
 */
package com.alnerel.shop;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.eldevan.appunionlib.ApiUrls;
import com.eldevan.appunionlib.R;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;

/**
 * The app's start in its host (README "Start the app"): not a test of the default run.
 * -Dunion.server=http://127.0.0.1:PORT, optional -DuserToken -DfromAppKey -Dtimestamp -DsignCode.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopStart {

  @Test
  public void start() throws Exception {
    String server = System.getProperty("union.server");
    assertNotNull("give the union server: -Dunion.server=http://127.0.0.1:PORT", server);
    // Set before the activity is built, so the start's first requests already go to this server.
    ApiUrls.baseUrl = server;

    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    // Only properties actually given become extras; any that are absent stay off the intent.
    for (String extra : new String[] {"userToken", "fromAppKey", "timestamp", "signCode"}) {
      if (System.getProperty(extra) != null) {
        intent.putExtra(extra, System.getProperty(extra));
      }
    }
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

    // Until the start config has come back: the logo shows, or the union view hides (silence).
    View logo = activity.findViewById(R.id.unionlib_rl_start);
    View panel = activity.findViewById(R.id.unionlib_china_life);
    View union = (View) logo.getParent();
    // Polls at most 250 times with a 20 ms real sleep, about five seconds, because the reply
    // arrives on another thread. It stops once the logo leaves INVISIBLE or the union view stops
    // being VISIBLE.
    for (int i = 0; i < 250 && logo.getVisibility() == View.INVISIBLE && union.getVisibility() == View.VISIBLE; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    // One more simulated second lets the logo's animation and layout settle before its position
    // and size are read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

    int[] at = new int[2];
    logo.getLocationInWindow(at);
    System.out.println("union view: " + visibility(union.getVisibility()));
    System.out.println("union logo: " + visibility(logo.getVisibility()) + " at (" + at[0] + "," + at[1] + ") size "
        + logo.getWidth() + "x" + logo.getHeight() + " in window " + activity.getWindow().getDecorView().getWidth()
        + "x" + activity.getWindow().getDecorView().getHeight());
    System.out.println("panel (UnionRecommendView): " + visibility(panel.getVisibility()));
    for (Map.Entry<String, Object> event : ((ReactApplication) activity.getApplication()).getReactNativeHost()
        .getReactInstanceManager().getCurrentReactContext().getEmittedEvents()) {
      System.out.println("emitted to JS: " + event.getKey() + " " + ((WritableMap) event.getValue()).toHashMap());
    }

    View decor = activity.getWindow().getDecorView();
    // The decor view must already be laid out, since the bitmap takes its width and height.
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    try (OutputStream out = new FileOutputStream("target/shop-window.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("window written to target/shop-window.png");
  }

  private static String visibility(int v) {
    // Any value other than VISIBLE or INVISIBLE prints as GONE.
    return v == View.VISIBLE ? "VISIBLE" : v == View.INVISIBLE ? "INVISIBLE" : "GONE";
  }
}
