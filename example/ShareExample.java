// The start: plays the Flutter host for one call on the channel "lovin_social_share", on the
// engine stand-in from stubs/, with Robolectric as the Android device. Run it as
//   mvn -q test -Dtest=ShareExample -Dcall=METHOD -Dargs='JSON' -Dinstalled=PACKAGE[:MIME],...
// README.md says what each property means.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import social.share.LovinSocialSharePlugin;

/**
 * Robolectric supplies the Android classes, so the plug-in runs on the JVM and its started intents
 * can be read back.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {
    /**
     * The package manager shadow for install(), the cache directory for the copies and the content
     * resolver for readBytes() all come from this context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // Intents the plug-in starts are recorded on this activity's shadow and read back after
        // the call.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String app : System.getProperty("installed", "").split(",")) {
            if (!app.isBlank()) {
                install(app.trim());
            }
        }
        // The plug-in must be attached before send, because the stub messenger answers
        // notImplemented on a channel with no handler.
        BinaryMessenger messenger = new BinaryMessenger();
        FlutterPlugin.FlutterPluginBinding engine = new FlutterPlugin.FlutterPluginBinding(context, messenger);
        LovinSocialSharePlugin plugin = new LovinSocialSharePlugin();
        plugin.onAttachedToEngine(engine);
        // The binding hands back this activity, so whatever the plug-in starts lands on its
        // shadow.
        plugin.onAttachedToActivity(() -> activity);

        // Without -Dargs the arguments are an empty map.
        Map<String, Object> arguments = dartArguments(new JSONObject(System.getProperty("args", "{}")));
        // The stub messenger runs the handler on this thread, so starts made during the call are
        // recorded before they are read back.
        messenger.send(LovinSocialSharePlugin.CHANNEL_NAME, new MethodCall(System.getProperty("call"), arguments),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        System.out.println("reply: " + result);
                    }

                    @Override
                    public void notImplemented() {
                        System.out.println("reply: notImplemented");
                    }
                });
        // Only the first start is printed; getNextStartedActivity consumes it and returns null
        // when there is none.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println(started == null ? "started: nothing" : "started:");
        if (started != null) {
            print(started, "  ");
        }
        // Detaches in the reverse order of attaching.
        plugin.onDetachedFromActivity();
        plugin.onDetachedFromEngine(engine);
    }

    /** "package" takes SEND and SEND_MULTIPLE of image/* and video/*; "package:type" that type alone. */
    private void install(String app) throws Exception {
        // The limit of 2 keeps later colons in the type, e.g. "a.b:x:y" gives package "a.b" and
        // type "x:y".
        String[] parts = app.split(":", 2);
        // addActivityIfNotPresent makes listing one package twice harmless.
        ComponentName component = new ComponentName(parts[0], parts[0] + ".ShareActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String type : parts.length > 1 ? new String[] {parts[1]} : new String[] {"image/*", "video/*"}) {
            filter.addDataType(type);
        }
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * The arguments as Flutter's codec hands them over, with the Dart side's own data: picked files
     * copied into the cache directory, and imageBytes read from the file it names.
     */
    private Map<String, Object> dartArguments(JSONObject json) throws Exception {
        Map<String, Object> arguments = toMap(json);
        if (arguments.get("filePaths") instanceof List) {
            List<Object> paths = new ArrayList<>();
            for (Object path : (List<?>) arguments.get("filePaths")) {
                File file = path instanceof String ? new File(Uri.parse((String) path).getPath()) : null;
                if (file != null && file.isFile()) {
                    // The index prefix keeps same-named files apart, e.g. "/x/a.jpg" and
                    // "/y/a.jpg" become "0_a.jpg" and "1_a.jpg".
                    File copy = new File(context.getCacheDir(), paths.size() + "_" + file.getName());
                    // Files.copy throws if the target already exists.
                    Files.copy(file.toPath(), copy.toPath());
                    path = copy.getPath();
                }
                paths.add(path);
            }
            arguments.put("filePaths", paths);
        }
        // A path string is replaced by that file's bytes; any other value is left as given.
        if (arguments.get("imageBytes") instanceof String) {
            arguments.put("imageBytes", Files.readAllBytes(new File((String) arguments.get("imageBytes")).toPath()));
        }
        return arguments;
    }

    private static Map<String, Object> toMap(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    /**
     * Recurses through nested objects and arrays; strings, numbers and booleans come back
     * unchanged.
     */
    private static Object toValue(Object value) throws Exception {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toValue(((JSONArray) value).get(i)));
            }
            return list;
        }
        // JSON null becomes Java null, so a null argument reads the same as an absent one.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Recurses through EXTRA_INTENT, indenting two more spaces per level, so a chooser prints with
     * its wrapped share intent nested beneath it.
     */
    private void print(Intent intent, String indent) throws Exception {
        System.out.println(indent + "action=" + intent.getAction() + " type=" + intent.getType()
                + " package=" + intent.getPackage() + " flags=0x" + Integer.toHexString(intent.getFlags()));
        for (String key : new String[] {Intent.EXTRA_TEXT, Intent.EXTRA_SUBJECT, Intent.EXTRA_TITLE}) {
            if (intent.hasExtra(key)) {
                System.out.println(indent + key + "=" + intent.getCharSequenceExtra(key));
            }
        }
        // getExtras() is null on an intent without extras.
        Object stream = intent.getExtras() == null ? null : intent.getExtras().get(Intent.EXTRA_STREAM);
        // A single Uri (SEND) and a list (SEND_MULTIPLE) are both turned into a list, and no
        // stream gives an empty one.
        for (Object uri : stream instanceof List ? (List<?>) stream : stream == null ? List.of() : List.of(stream)) {
            // Reading through the content resolver shows whether the receiving app could actually
            // open the URI.
            System.out.println(indent + Intent.EXTRA_STREAM + "=" + uri + " (" + readBytes((Uri) uri) + " bytes read)");
        }
        ClipData clip = intent.getClipData();
        // The null check sits in the loop condition, so an intent without ClipData prints nothing.
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            System.out.println(indent + "ClipData=" + clip.getItemAt(i).getUri());
        }
        Intent wrapped = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (wrapped != null) {
            System.out.println(indent + "wraps:");
            print(wrapped, indent + "  ");
        }
    }

    /**
     * try-with-resources closes the stream after counting the bytes.
     */
    private int readBytes(Uri uri) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes().length;
        }
    }
}
