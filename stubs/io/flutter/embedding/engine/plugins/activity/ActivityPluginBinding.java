// Stand-in for the Flutter engine's ActivityPluginBinding (the engine is the host that loads this
// plug-in and no registry here serves it): the host hands in the activity it runs in.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
