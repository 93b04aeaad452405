// Stand-in for the game's native library (engine and renderer), which is not in the project:
// a Robolectric shadow of NativeActivity whose onCreate does Activity's onCreate and loads no native code.
package com.jalnomex.sprinkle;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

    @RealObject
    private NativeActivity realActivity;

    @Implementation
    protected void onCreate(final Bundle savedInstanceState) {
        // Calls Activity.onCreate directly and skips NativeActivity's own setup of the window
        // surface, input queue and content view, as well as the library load.
        reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
