/*
 * Hosts the React Native runtime and starts the union SDK for the whole process. onCreate hands
 * the SDK this Application with the fixed app key and enables login before any activity starts.
 * The host supplies the native packages that JS looks modules up in. globalUserToken is static
 * state shared across the app: login code sets it and logout clears it to the empty string.
 */
package com.alnerel.shop;

import android.app.Application;

import com.alnerel.shop.message.MessagePackage;
import com.eldevan.appunionlib.EldeVanUnionLib;
import com.eldevan.appunionlib.common.EldeVanUnion;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
  /**
   * 本应用在联盟平台的 App Key
   */
  public static final String UNION_APP_KEY = "shop";
  /**
   * 用户token，空串表示未登录
   */
  public static String globalUserToken = "";

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      // A native module is reachable from JS only if one of these packages provides it.
      return Arrays.<ReactPackage>asList(
          new SplashScreenReactPackage(),
          new CommonReactPackage(),
          new MessagePackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EldeVanUnionLib.getInstance().initUnionInfo(this, UNION_APP_KEY);
    EldeVanUnionLib.getInstance().setLoginType(EldeVanUnion.LOGIN_TYPE_ENABLE);
  }
}
