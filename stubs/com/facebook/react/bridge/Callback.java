// Stand-in for the React Native runtime, which cannot run on a JVM: the host side only.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
