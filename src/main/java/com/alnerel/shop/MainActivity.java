/*
 * Hosts the React Native screen, lays the union view over it and accepts single sign-on intents.
 * An intent's userToken is accepted only when its signCode equals the lowercase MD5 hex of
 * userToken, fromAppKey, timestamp and the sign key joined in that order, and its timestamp is
 * within five minutes of now. An accepted token goes to the union library and is emitted to
 * JavaScript as a userToken event. With no React context yet, as on a cold start, the event waits
 * in pendingUserToken until the context-initialized listener registered in onCreate emits it.
 */
package com.alnerel.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.NotificationManagerCompat;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.eldevan.appunionlib.EldeVanUnionLib;
import com.eldevan.appunionlib.listener.ChineLifeUnionListener;
import com.eldevan.appunionlib.views.EldeVanUnionView;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.umeng.message.PushAgent;

import org.devio.rn.splashscreen.SplashScreen;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Keep
public class MainActivity extends ReactActivity {
  private ReactContext reactContext;
  private final static String SIGN_KEY = "YOUR_SIGN_KEY";
  // 签名时间戳（秒）的有效期，过期的登录意图不再受理
  private final static long SIGN_MAX_AGE_SECONDS = 300;
  // 冷启动时 RN 上下文尚未创建，待创建后再同步的登录状态
  private WritableMap pendingUserToken;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The splash screen and the push agent's start notice come before super.onCreate, so both
    // happen before React Native starts loading.
    SplashScreen.show(this, true);
    PushAgent.getInstance(getApplicationContext()).onAppStart();
    super.onCreate(savedInstanceState);

    eldeVanUnionView = new EldeVanUnionView(this);
    eldeVanUnionView.setUnionViewMargin(200, true);
    eldeVanUnionView.setUnionViewColor("CHINA_LIFE_UNION_GREEN");

    DisplayMetrics dm = getResources().getDisplayMetrics();
    int screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
    int screenHeight = dm.heightPixels; // 屏幕高（像素，如：800p）
    // 70% of the screen height, e.g. 800 px gives 560; applied below, it replaces the margin of
    // 200 set above.
    int unionTopMargin = (int) (0.7*screenHeight);

    getReactNativeHost().getReactInstanceManager()
            .addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
              @Override
              public void onReactContextInitialized(ReactContext context) {
                if(reactContext == null){
                  reactContext = getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
                }
                // Delivers a sign-on that arrived before JavaScript could listen, then clears it
                // so it is emitted once.
                if (pendingUserToken != null) {
                  context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("userToken", pendingUserToken);
                  pendingUserToken = null;
                }
              }
            });
    eldeVanUnionView.setUnionViewMargin(unionTopMargin, true);

    EldeVanUnionLib.getInstance().registerListener(new ChineLifeUnionListener() {
      @Override
      public void getToken() {
        // Answers the library's token request with the token the application currently holds in
        // its static field.
        String token = MainApplication.globalUserToken;
        EldeVanUnionLib.getInstance().setUserToken(token);
      }
    });
    RelativeLayout.LayoutParams unionViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    getWindow().addContentView(eldeVanUnionView, unionViewParams);
    // Handles the launch intent; on a cold start the React context usually does not exist yet, so
    // an accepted token is queued.
    unionLogin(getIntent());
  }
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A running activity receives later sign-on intents here instead of through onCreate.
    unionLogin(intent);
  }
  private EldeVanUnionView eldeVanUnionView;


  @Override
  protected void onRestart() {
    super.onRestart();
    boolean isOpened = false;
    try {
      // Any failure during the check leaves isOpened false, so JavaScript is told notifications
      // are off.
      isOpened = NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();
    }catch(Exception e) {
      e.printStackTrace();
    }

    // With no context yet the event is dropped, not queued.
    ReactContext reactContext = getReactInstanceManager().getCurrentReactContext();
    if (reactContext == null) {
      return;
    }
    WritableMap param = Arguments.createMap();
    param.putBoolean("isOpened", isOpened);
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("setMessageSetting", param);
  }

  /**
   * 联盟平台接入单点登录
   */
  public void unionLogin(Intent intent){
    String userToken = intent.getStringExtra("userToken");    //用户标识
    String fromAppKey = intent.getStringExtra("fromAppKey");    //归属渠道
    String timeStamp = intent.getStringExtra("timestamp");    //时间戳
    String signCode = intent.getStringExtra("signCode");    //签名

    System.out.println("---fromAppKey："+fromAppKey);
    System.out.println("---timestamp："+timeStamp);

    // The signature covers exactly these four values in this order; a missing extra joins as the
    // text "null".
    String before = userToken + fromAppKey + timeStamp + SIGN_KEY;
    String md5Str = md5(before);
    // The hex digest is lowercase, so an uppercase signCode fails the byte comparison, and an
    // intent without signCode is rejected.
    if (signCode != null && MessageDigest.isEqual(md5Str.getBytes(), signCode.getBytes()) && isRecent(timeStamp)){
      //执行各平台登录操作
      EldeVanUnionLib.getInstance().setUserToken(userToken);

      //同步RN端登录状态
      WritableMap params=Arguments.createMap();
      params.putString("userToken",userToken);
      ReactContext context = getReactInstanceManager().getCurrentReactContext();
      if (context == null) {
        // Only the latest queued sign-on is kept; an earlier pending one is overwritten.
        pendingUserToken = params;
        return;
      }
      context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("userToken", params);
    }
  }

  /**
   * 签名时间戳（秒）是否在有效期内，防止旧的登录意图被重放
   */
  private static boolean isRecent(String timeStamp) {
    try {
      // Drift in either direction passes, e.g. now 1000 and stamp 1250 differ by 250 and are
      // accepted. A null or non-numeric stamp throws NumberFormatException and is rejected.
      return Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(timeStamp)) <= SIGN_MAX_AGE_SECONDS;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * 计算字符串的MD5值，返回小写十六进制字符串
   */
  private String md5(String byteStr) {
    byte[] byteData;
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      byteData = messageDigest.digest(byteStr.getBytes());
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException("NoSuchAlgorithmException", e);
    }
    StringBuilder hexBuilder = new StringBuilder(byteData.length * 2);
    for (byte aByteData : byteData) {
      // Masking maps a negative byte into 0..255; values below 16 get a leading zero so every byte
      // gives two digits, e.g. 10 becomes "0a", and the 16-byte digest gives 32 characters.
      int v = aByteData & 0xff;
      if (v < 16) {
        hexBuilder.append(0);
      }
      hexBuilder.append(Integer.toHexString(v));
    }
    return hexBuilder.toString();
  }
  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "b2bapp";
  }
}
