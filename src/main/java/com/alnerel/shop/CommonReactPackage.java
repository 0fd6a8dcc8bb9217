/*
 * Registers three native modules (push, pay and union) with React Native and no view managers;
 * every module receives the same application context.
 */
package com.alnerel.shop;

import com.alnerel.shop.CLUnion.CLUnionModule;
import com.alnerel.shop.pay.PayModule;
import com.alnerel.shop.umeng.PushModule;
import com.alnerel.shop.umeng.UmengConfigure;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类用于将本模块的类注册到RN中去
 */
public class CommonReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Stored statically before the modules are built, so the context is available from that
        // field once React Native has asked this package for its modules.
        UmengConfigure.reactApplicationContext = reactContext;
        List<NativeModule> modules = new ArrayList<>();
        //添加本模块的PushModule
        modules.add(new PushModule(reactContext));
        modules.add(new PayModule(reactContext));
        modules.add(new CLUnionModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
