/*
 * Robolectric tests drive LovinSocialSharePlugin through the stub messenger, the way a Flutter
 * host would. attach() attaches the plug-in to an engine and to a fresh activity before each test.
 * call() sends one method call and returns its single reply. The tests then check the "code" in
 * that reply and the intent recorded on the activity's shadow. Apps count as installed when an
 * activity with a SEND/SEND_MULTIPLE intent filter is registered on the shadow package manager.
 * Shared files are written into the app's own directories, and the stream URIs are read back
 * through the content resolver.
 */
package social.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LovinSocialSharePluginTest {
    /**
     * A marker for the notImplemented reply, so call() can return every reply as one value; it
     * differs from every code the tests compare against.
     */
    private static final String NOT_IMPLEMENTED = "notImplemented";
    /**
     * Each platform string maps to two packages, and the isInstalled tests accept either one.
     */
    private static final String DOUYIN = "com.ss.android.ugc.aweme";
    private static final String DOUYIN_LITE = "com.ss.android.ugc.aweme.lite";
    private static final String KUAISHOU = "com.smile.gifmaker";
    private static final String KUAISHOU_NEBULA = "com.kuaishou.nebula";

    /**
     * JUnit builds a new test instance for each test, so every test gets its own messenger and
     * plug-in and no handler carries over.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final LovinSocialSharePlugin plugin = new LovinSocialSharePlugin();
    private Context context;
    private Activity activity;
    private FlutterPlugin.FlutterPluginBinding engine;

    @Before
    public void attach() throws Exception {
        // FileProvider keeps each authority's roots in a static cache, while Robolectric gives
        // every test a new data directory: the roots of an earlier test must not be reused.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The clear has to run before the plug-in is attached and before any URI is built, or
        // roots under an earlier test's directories would be served.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        context = RuntimeEnvironment.getApplication();
        // A new activity per test keeps started() limited to the intents this test caused.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine = new FlutterPlugin.FlutterPluginBinding(context, messenger);
        plugin.onAttachedToEngine(engine);
        plugin.onAttachedToActivity(() -> activity);
    }

    /** Sends one call on the channel and returns its only reply. */
    private Object call(String method, Object... keysAndValues) {
        // Arguments come as key, value pairs, e.g. call("share", "platform", "douyin") gives
        // {platform=douyin}; an odd count throws at i + 1, and a null value is stored, which the
        // cases table uses for filePaths.
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        List<Object> replies = new ArrayList<>();
        // The stub messenger calls the handler on this thread, so replies is filled before the
        // assertion; requiring exactly one reply catches a handler that answers twice or not at
        // all.
        messenger.send(LovinSocialSharePlugin.CHANNEL_NAME, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add(result);
            }

            @Override
            public void notImplemented() {
                replies.add(NOT_IMPLEMENTED);
            }
        });
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    /**
     * Only valid for map replies; a Boolean or null reply would fail the cast.
     */
    private static Object code(Object reply) {
        return ((Map<?, ?>) reply).get("code");
    }

    /** Installs packageName with one activity taking SEND and SEND_MULTIPLE of the given types. */
    private void install(String packageName, String... mimeTypes) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".ShareActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Passing no types leaves a filter with no data type.
        for (String mimeType : mimeTypes) {
            filter.addDataType(mimeType);
        }
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private String file(File dir, String name, String content) throws IOException {
        File file = new File(dir, name);
        // Written with the default charset, which read() also decodes with, so ASCII contents
        // round-trip exactly.
        Files.write(file.toPath(), content.getBytes());
        return file.getPath();
    }

    private byte[] bytes(Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    private String read(Uri uri) throws IOException {
        return new String(bytes(uri));
    }

    /**
     * Each call consumes the oldest recorded start, and it returns null once none is left.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void channelAnswersSdkVersionConfigureAndUnknownMethodsUntilDetached() {
        assertNull(call("sdkVersion", "platform", "douyin"));
        assertEquals("success", code(call("configure", "platform", "douyin")));
        assertEquals("unsupportedPlatform", code(call("configure", "platform", "kuaishou")));
        assertEquals(NOT_IMPLEMENTED, call("unknownMethod"));

        // Calls after this are expected to get notImplemented, which the stub messenger gives only
        // when the channel has no handler.
        plugin.onDetachedFromEngine(engine);
        assertEquals(NOT_IMPLEMENTED, call("sdkVersion", "platform", "douyin"));
    }

    @Test
    public void installedAndSupportedFollowEitherPackageOfAPlatform() throws Exception {
        assertEquals(false, call("isInstalled", "platform", "douyin"));
        assertEquals(false, call("isShareSupported", "platform", "kuaishou"));
        // Only the alternate package of each platform is installed, which shows that either
        // package alone is enough.
        install(DOUYIN_LITE, "image/*");
        install(KUAISHOU_NEBULA, "image/*");
        for (String method : Arrays.asList("isInstalled", "isShareSupported")) {
            assertEquals(true, call(method, "platform", "douyin"));
            assertEquals(true, call(method, "platform", "kuaishou"));
            // Nothing is installed under PACKAGE_XHS, so "xhs" stays false while the other two
            // turn true.
            assertEquals(false, call(method, "platform", "xhs"));
        }
    }

    @Test
    public void douyinImagesGoAsSendMultipleToTheFirstInstalledPackage() throws Exception {
        // DOUYIN_LITE is installed first, yet the intent below must name DOUYIN, so package choice
        // follows the plug-in's own order, not install order.
        install(DOUYIN_LITE, "image/*", "video/*");
        install(DOUYIN, "image/*", "video/*");
        // The cache and files directories are both expected to be accepted as sources.
        String first = file(context.getCacheDir(), "a.jpg", "first");
        String second = file(context.getFilesDir(), "b.jpg", "second");

        Object reply = call("share", "platform", "douyin", "mediaType", "image",
                "filePaths", Arrays.asList(first, " ", "file://" + second), "shareText", "  Look  ");

        assertEquals("success", code(reply));
        Intent intent = started();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals("image/*", intent.getType());
        assertEquals(DOUYIN, intent.getPackage());
        // The read grant lets the receiving app open the content URIs.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        List<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals("first", read(streams.get(0)));
        assertEquals("second", read(streams.get(1)));
        // ClipData holds the same URIs in the same order as EXTRA_STREAM.
        ClipData clip = intent.getClipData();
        assertEquals(2, clip.getItemCount());
        assertEquals(streams.get(0), clip.getItemAt(0).getUri());
        assertEquals(streams.get(1), clip.getItemAt(1).getUri());
        assertEquals("Look", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Look", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Look", intent.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void douyinVideoGoesAsSendWithTextBuiltFromTitleDescriptionAndHashtags() throws Exception {
        install(DOUYIN_LITE, "video/*");
        String video = file(context.getCacheDir(), "v.mp4", "video");

        // A blank shareText makes the text come from the other fields: " Trip " trims to "Trip",
        // the empty description is skipped, "cat" gets a '#', " #dog " keeps its single '#', and
        // the blank tag is dropped, giving "Trip #cat #dog"; subject and title carry only the
        // title.
        Object reply = call("share", "platform", "douyin", "mediaType", "video", "filePaths", List.of(video),
                "shareText", " ", "title", " Trip ", "description", "", "hashtags", Arrays.asList("cat", " #dog ", " "));

        assertEquals("success", code(reply));
        Intent intent = started();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("video/*", intent.getType());
        assertEquals(DOUYIN_LITE, intent.getPackage());
        assertEquals("video", read(intent.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals("Trip #cat #dog", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Trip", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Trip", intent.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void kuaishouSharesAndAnswersNotInstalledBeforeBadMedia() throws Exception {
        // "mixed" would be notSupported, but with nothing installed the reply is notInstalled, so
        // the install check runs before the media checks.
        assertEquals("notInstalled", code(call("share", "platform", "kuaishou", "mediaType", "mixed")));
        install(KUAISHOU_NEBULA, "image/*");
        install(KUAISHOU, "image/*");
        // The external files directory is expected to be an accepted source too.
        String image = file(context.getExternalFilesDir(null), "k.jpg", "kuaishou");

        assertEquals("success", code(call("share", "platform", "kuaishou", "mediaType", "image", "filePaths", List.of(image))));
        Intent intent = started();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(KUAISHOU, intent.getPackage());
        assertEquals("kuaishou", read(intent.getParcelableExtra(Intent.EXTRA_STREAM)));
        // With no shareText, title, description or hashtags, no EXTRA_TEXT is set at all.
        assertFalse(intent.hasExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareErrorsAreAnsweredWithTheirCodesAndStartNothing() throws Exception {
        String image = file(context.getCacheDir(), "e.jpg", "image");
        assertEquals("notInstalled", code(call("share", "platform", "douyin", "mediaType", "image", "filePaths", List.of(image))));
        install(DOUYIN, "image/*");
        // A file directly under the data directory lies outside the accepted directories and must
        // answer invalidMedia.
        String outside = file(context.getDataDir(), "outside.jpg", "outside");
        Object[][] cases = {
                {"notSupported", "mixed", List.of(image)},
                {"invalidMedia", "image", Arrays.asList("", "  ")},
                {"invalidMedia", "image", null},
                {"invalidMedia", "video", List.of(image, image)},
                {"invalidMedia", "image", List.of(image + ".missing")},
                {"invalidMedia", "image", List.of(outside)},
                {"notSupported", "video", List.of(image)},
        };
        for (Object[] c : cases) {
            // The whole row is printed as the failure message, so a failing case names itself.
            assertEquals(Arrays.toString(c), c[0], code(call("share", "platform", "douyin", "mediaType", c[1], "filePaths", c[2])));
        }
        assertEquals("unsupportedPlatform", code(call("share", "platform", "weibo")));
        // Without an activity, a share that would otherwise succeed answers sdkError.
        plugin.onDetachedFromActivity();
        assertEquals("sdkError", code(call("share", "platform", "douyin", "mediaType", "image", "filePaths", List.of(image))));
        // Checked after every call above, so none of the error replies started anything.
        assertNull(started());
    }

    @Test
    public void xhsImageIsWrittenAsJpegAndSharedThroughAChooser() throws Exception {
        // A small 8×6 bitmap is sent as PNG, so the plug-in must decode it and re-encode it as the
        // JPEG checked below.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Codes on this method are snake_case, unlike the camelCase codes of share.
        assertEquals("not_installed", code(call("shareXhsImage", "imageBytes", png.toByteArray())));
        install(LovinSocialSharePlugin.PACKAGE_XHS, "image/*");

        Object reply = call("shareXhsImage", "imageBytes", png.toByteArray(), "title", "Note");

        assertEquals("success", code(reply));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享到小红书", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals(LovinSocialSharePlugin.PACKAGE_XHS, share.getPackage());
        assertEquals("Note", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] jpeg = bytes(uri);
        // The JPEG start marker, followed by a decode that keeps the width of 8, proves the bytes
        // were re-encoded and not passed through.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
        assertEquals(8, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // The URI's last segment names the written file in the cache directory.
        assertTrue(new File(context.getCacheDir(), uri.getLastPathSegment()).exists());
    }

    @Test
    public void xhsRejectsEmptyOrUndecodableBytes() {
        // Empty input and bytes that are not an image both answer invalid_image, and neither
        // starts an activity.
        assertEquals("invalid_image", code(call("shareXhsImage", "imageBytes", new byte[0])));
        assertEquals("invalid_image", code(call("shareXhsImage", "imageBytes", "not an image".getBytes())));
        assertNull(started());
    }
}
