/*
 * Sends a payment request from JavaScript to the Pingpp SDK and returns the outcome through a
 * promise. pay stores the caller's promise and starts the payment activity. The listener
 * registered in the constructor later reads the returned intent's extras and resolves that stored
 * promise. Only one promise is held, so a second pay call made before the first returns replaces
 * it.
 */
package com.alnerel.shop.pay;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.pingplusplus.android.Pingpp;

public class PayModule extends ReactContextBaseJavaModule {

  /**
   * Shared by pay and the listener, and holds the promise of the most recent pay call.
   */
  private Promise mPromise;
  private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
      // 支付页面返回处理
      if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
        // Only RESULT_OK resolves the promise; any other result code leaves it pending.
        if (resultCode == Activity.RESULT_OK) {
          String result = data.getExtras().getString("pay_result");
          String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
          String extraMsg = data.getExtras().getString("extra_msg");
          // Copies the three extras into a map, so JavaScript receives an object with result,
          // errorMsg and extraMsg keys.
          WritableMap map = Arguments.createMap();
          map.putString("result", result);
          map.putString("errorMsg", errorMsg);
          map.putString("extraMsg", extraMsg);
          mPromise.resolve(map);
        }
      }
    }
  };

  public PayModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // The listener sees every activity result while the module exists, and the request-code check
    // filters them down to payments.
    reactContext.addActivityEventListener(mActivityEventListener);
  }

  @Override
  public String getName() {
    return "PayModule";
  }

  @ReactMethod
  public void pay(String charge, Promise promise) {
    mPromise = promise;
    // The result arrives later through onActivityResult, not from this call.
    Pingpp.createPayment(getCurrentActivity(), charge);
  }

}
