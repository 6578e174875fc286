// Stand-in for the Flutter engine's ActivityAware (the engine is the host that loads this plug-in
// and no registry here serves it): the four callbacks the engine makes.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
