/*
 * Bridges a Flutter method channel to Android share intents. onMethodCall dispatches each call by
 * name to one of four kinds of handler: install checks, a configure stub, media sharing for
 * douyinPlatform and kuaishouPlatform, and a JPEG image share aimed at xhsPackage. Handlers answer
 * the Result with a map from buildResult or buildSuccess rather than a channel error, while
 * sdkVersion, isShareSupported and isInstalled answer with raw values. Lifecycle callbacks set the
 * shared fields: applicationContext and channel on engine attach, and activity on activity attach,
 * cleared on detach. Media paths pass through toGrantedUri, which makes FileProvider content URIs
 * and grants read access to the target package before the intent starts.
 */
package social.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SpreadBuilder;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance serves as the channel handler and tracks the current activity, so share calls see
 * whichever activity is attached at the moment they arrive.
 */
public final class SocialSharePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    @NotNull
    public static final String channelName = "lovin_social_share";

    @NotNull
    public static final String douyinPlatform = "douyin";

    @NotNull
    public static final String kuaishouPlatform = "kuaishou";

    @NotNull
    public static final String xhsPackage = "com.xingin.xhs";

    @NotNull
    public static final String imageType = "image";

    @NotNull
    public static final String videoType = "video";

    @NotNull
    public static final String mixedType = "mixed";

    @NotNull
    public static final Companion companion = new Companion(null);

    /**
     * findDouyinPackage checks these in list order and targets the first installed one, so the
     * earlier entry wins when both are present.
     */
    @NotNull
    public static final List<String> douyinPackages = CollectionsKt.listOf("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite");

    /**
     * Checked in list order by findKuaishouPackage, so the first installed entry becomes the
     * intent target.
     */
    @NotNull
    public static final List<String> kuaishouPackages = CollectionsKt.listOf("com.smile.gifmaker", "com.kuaishou.nebula");
    /**
     * Created in onAttachedToEngine and read in onDetachedFromEngine; reading it before attach
     * throws an uninitialized-property exception.
     */
    public MethodChannel channel;
    /**
     * Set on engine attach; toGrantedUri, getFileUri and shareXhsImage throw if it is unset, while
     * isPackageInstalled catches that failure and reports false.
     */
    public Context applicationContext;

    @Nullable
    public Activity activity;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }

    /**
     * A non-blank shareText argument wins outright after trimming. Otherwise title and description
     * are trimmed, hashtags are normalized, and the non-empty parts are joined with single spaces.
     * Example: title " Sale ", no description, hashtags ["promo", "#new", " "] gives "Sale #promo
     * #new"; with no arguments the result is "".
     */
    public final String buildShareText(MethodCall call) {
        String rawShareText = call.argument("shareText");
        String shareText = rawShareText != null ? StringsKt.trim(rawShareText).toString() : null;
        if (shareText == null) {
            shareText = "";
        }
        // A shareText of only whitespace trims to empty and falls through to the built text.
        if (shareText.length() > 0) {
            return shareText;
        }
        String rawTitle = call.argument("title");
        String title = rawTitle != null ? StringsKt.trim(rawTitle).toString() : null;
        if (title == null) {
            title = "";
        }
        String rawDescription = call.argument("description");
        String description = rawDescription != null ? StringsKt.trim(rawDescription).toString() : null;
        if (description == null) {
            description = "";
        }
        List<String> hashtags = call.argument("hashtags");
        if (hashtags == null) {
            hashtags = CollectionsKt.emptyList();
        }
        Iterable<String> iterable = hashtags;
        ArrayList<String> normalizedHashtags = new ArrayList<>();
        for (String hashtag : iterable) {
            String normalized = StringsKt.trim(hashtag).toString();
            // A blank tag becomes null here and is skipped below, so it adds no stray "#".
            if (normalized.length() == 0) {
                normalized = null;
            } else if (!StringsKt.startsWith(normalized, "#", false)) {
                normalized = "#" + normalized;
            }
            if (normalized != null) {
                normalizedHashtags.add(normalized);
            }
        }
        // Title, description and hashtags joined by spaces, skipping empty parts
        SpreadBuilder spreadBuilder = new SpreadBuilder(3);
        spreadBuilder.add(title);
        spreadBuilder.add(description);
        spreadBuilder.addSpread(normalizedHashtags.toArray(new String[0]));
        Iterable parts = CollectionsKt.listOf(spreadBuilder.toArray(new String[spreadBuilder.size()]));
        ArrayList<String> nonEmptyParts = new ArrayList<>();
        for (Object part : parts) {
            if (((String) part).length() > 0) {
                nonEmptyParts.add((String) part);
            }
        }
        // A limit of -1 means no truncation, so the "..." marker is never appended.
        return CollectionsKt.joinToString(nonEmptyParts, " ", "", "", -1, "...", null);
    }

    /**
     * Only douyinPlatform gets a success answer; any other platform, including a missing one read
     * as "", gets unsupportedPlatform.
     */
    public final void configure(MethodCall methodCall, MethodChannel.Result result) {
        if (Intrinsics.areEqual(readPlatform(methodCall), douyinPlatform)) {
            configureSuccess(methodCall, result);
        } else {
            result.success(buildUnsupportedResult());
        }
    }

    /**
     * Ignores the call's arguments and answers success with a null sessionId.
     */
    public final void configureSuccess(MethodCall methodCall, MethodChannel.Result result) {
        result.success(buildSuccess(null));
    }

    /**
     * Every error answer carries these four keys; all callers in this class pass null for rawCode
     * and sessionId, so those keys hold null values.
     */
    public final Map<String, Object> buildResult(String code, String message, Integer rawCode, String sessionId) {
        return MapsKt.mapOf(TuplesKt.to("code", code), TuplesKt.to("message", message), TuplesKt.to("rawCode", rawCode), TuplesKt.to("sessionId", sessionId));
    }

    /**
     * Returns the first installed entry of douyinPackages, or null when none is installed or
     * applicationContext is unset.
     */
    public final String findDouyinPackage() {
        Object next;
        Iterator<String> it = douyinPackages.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (isPackageInstalled((String) next)) {
                break;
            }
        }
        return (String) next;
    }

    /**
     * Same search as findDouyinPackage over kuaishouPackages; null means neither package was
     * found.
     */
    public final String findKuaishouPackage() {
        Object next;
        Iterator<String> it = kuaishouPackages.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (isPackageInstalled((String) next)) {
                break;
            }
        }
        return (String) next;
    }

    public final boolean isKuaishouInstalled() {
        return findKuaishouPackage() != null;
    }

    /**
     * Any failure, such as the lookup exception for an absent package or the unset-context
     * exception, is caught and reported as not installed.
     */
    public final boolean isPackageInstalled(String packageName) {
        try {
            Context context = this.applicationContext;
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
                context = null;
            }
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Only the two platform constants can give true; any other string gives false.
     */
    public final boolean isPlatformInstalled(String platform) {
        if (Intrinsics.areEqual(platform, douyinPlatform)) {
            return findDouyinPackage() != null;
        }
        if (Intrinsics.areEqual(platform, kuaishouPlatform)) {
            return isKuaishouInstalled();
        }
        return false;
    }

    /**
     * Gives the same answer as isPlatformInstalled for both known platforms: support means an
     * installed target package.
     */
    public final boolean isShareSupported(String platform) {
        if (Intrinsics.areEqual(platform, douyinPlatform)) {
            return isPlatformInstalled(platform);
        }
        return Intrinsics.areEqual(platform, kuaishouPlatform) ? isKuaishouInstalled() : false;
    }

    /**
     * A missing platform argument becomes "", which matches no platform constant, so callers take
     * their unsupported branch.
     */
    public final String readPlatform(MethodCall call) {
        String platform = call.argument("platform");
        return platform == null ? "" : platform;
    }

    /**
     * Returns null for every platform, and onMethodCall passes that null straight back over the
     * channel.
     */
    public final String sdkVersion(String platform) {
        return null;
    }

    /**
     * Each branch answers the result itself, so nothing follows the dispatch.
     */
    public final void shareToPlatform(MethodCall methodCall, MethodChannel.Result result) {
        String platform = readPlatform(methodCall);
        if (Intrinsics.areEqual(platform, douyinPlatform)) {
            shareToDouyin(methodCall, result);
        } else if (Intrinsics.areEqual(platform, kuaishouPlatform)) {
            shareToKuaishou(methodCall, result);
        } else {
            result.success(buildUnsupportedResult());
        }
    }

    public final void shareToDouyin(MethodCall methodCall, MethodChannel.Result result) {
        Activity activity = this.activity;
        if (activity == null) {
            result.success(buildResult("sdkError", "Activity is not attached.", null, null));
            return;
        }
        if (!isPlatformInstalled(douyinPlatform)) {
            result.success(buildResult("notInstalled", "Douyin is not installed.", null, null));
            return;
        }
        String mediaType = methodCall.argument("mediaType");
        if (mediaType == null) {
            mediaType = "";
        }
        // mixedType is not accepted here, so "mixed" answers notSupported.
        if (!Intrinsics.areEqual(mediaType, imageType) && !Intrinsics.areEqual(mediaType, videoType)) {
            result.success(buildResult("notSupported", "Douyin only supports image or video sharing.", null, null));
            return;
        }
        List<String> filePaths = methodCall.argument("filePaths");
        if (filePaths == null) {
            filePaths = CollectionsKt.emptyList();
        }
        Iterable<String> iterable = filePaths;
        ArrayList<String> validPaths = new ArrayList<>();
        // Blank entries are dropped before counting, so [" "] counts as no media and [" ",
        // "/v.mp4"] as one video.
        for (String path : iterable) {
            if (!StringsKt.isBlank(path)) {
                validPaths.add(path);
            }
        }
        if (validPaths.isEmpty()) {
            result.success(buildResult("invalidMedia", "At least one media path is required.", null, null));
            return;
        }
        if (Intrinsics.areEqual(mediaType, videoType) && validPaths.size() > 1) {
            result.success(buildResult("invalidMedia", "Douyin video sharing only supports one video.", null, null));
            return;
        }
        // Looked up again after the install check to learn which of the two packages to target and
        // grant.
        String packageName = findDouyinPackage();
        if (packageName == null) {
            result.success(buildResult("notInstalled", "Douyin is not installed.", null, null));
            return;
        }
        ArrayList<Uri> uris;
        // Conversion stops at the first bad path and answers invalidMedia with that path's
        // message; only IllegalArgumentException is caught here, so other failures propagate out
        // of the handler.
        try {
            Iterable<String> pathIterable = validPaths;
            uris = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pathIterable, 10));
            Iterator<String> it = pathIterable.iterator();
            while (it.hasNext()) {
                uris.add(toGrantedUri(it.next(), packageName));
            }
        } catch (IllegalArgumentException e) {
            String message = e.getMessage();
            result.success(buildResult("invalidMedia", message == null ? "Invalid media path." : message, null, null));
            return;
        }
        String mimeType = Intrinsics.areEqual(mediaType, imageType) ? "image/*" : Intrinsics.areEqual(mediaType, videoType) ? "video/*" : "*/*";
        String shareText = buildShareText(methodCall);
        // One URI gives SEND with a single stream extra; two or more give SEND_MULTIPLE with a
        // list.
        Intent intent = new Intent(uris.size() > 1 ? "android.intent.action.SEND_MULTIPLE" : "android.intent.action.SEND");
        intent.setType(mimeType);
        intent.setPackage(packageName);
        // The read grant gives the receiving app read access to
        // every URI in the ClipData set below. Without the ClipData, it would cover only the
        // intent's data URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (uris.size() > 1) {
            // Multiple URIs go into both the stream list and ClipData so the grant flag covers
            // each of them.
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", new ArrayList<>(uris));
            // ClipData starts from the first URI and the loop appends the rest, keeping the order
            // of the stream list.
            intent.setClipData(ClipData.newUri(activity.getContentResolver(), "douyin_share", CollectionsKt.first(uris)));
            Iterator<Uri> it2 = CollectionsKt.drop(uris, 1).iterator();
            while (it2.hasNext()) {
                Uri uri = it2.next();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    clipData.addItem(new ClipData.Item(uri));
                }
            }
        } else {
            intent.putExtra("android.intent.extra.STREAM", CollectionsKt.first(uris));
            intent.setClipData(ClipData.newUri(activity.getContentResolver(), "douyin_share", CollectionsKt.first(uris)));
        }
        // Text extras are added only for non-blank share text; SUBJECT and TITLE use the trimmed
        // title and fall back to the share text when it is blank.
        if (!StringsKt.isBlank(shareText)) {
            intent.putExtra("android.intent.extra.TEXT", shareText);
            String rawSubject = methodCall.argument("title");
            String subject = rawSubject != null ? StringsKt.trim(rawSubject).toString() : null;
            if (subject == null) {
                subject = "";
            }
            intent.putExtra("android.intent.extra.SUBJECT", StringsKt.isBlank(subject) ? shareText : subject);
            String rawTitle = methodCall.argument("title");
            String title = rawTitle != null ? StringsKt.trim(rawTitle).toString() : null;
            if (title == null) {
                title = "";
            }
            intent.putExtra("android.intent.extra.TITLE", !StringsKt.isBlank(title) ? title : shareText);
        }
        // Asks whether the target package has an activity for this action and type, so a mismatch
        // answers notSupported instead of failing in startActivity.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            result.success(buildResult("notSupported", "Douyin does not support this share type.", null, null));
            return;
        }
        // A success answer means only that the activity was started, not that the user finished
        // sharing.
        try {
            activity.startActivity(intent);
            result.success(buildSuccess(null));
        } catch (ActivityNotFoundException e) {
            result.success(buildResult("notInstalled", "Douyin is not installed.", null, null));
        } catch (Throwable e) {
            String message = e.getMessage();
            result.success(buildResult("sdkError", message == null ? "Douyin share failed." : message, null, null));
        }
    }

    /**
     * Follows the same steps as shareToDouyin with kuaishou packages and messages, except that the
     * package lookup comes before the media checks, so a missing app answers notInstalled even for
     * bad arguments.
     */
    public final void shareToKuaishou(MethodCall methodCall, MethodChannel.Result result) {
        Activity activity = this.activity;
        if (activity == null) {
            result.success(buildResult("sdkError", "Activity is not attached.", null, null));
            return;
        }
        String packageName = findKuaishouPackage();
        if (packageName == null) {
            result.success(buildResult("notInstalled", "Kuaishou is not installed.", null, null));
            return;
        }
        String mediaType = methodCall.argument("mediaType");
        if (mediaType == null) {
            mediaType = "";
        }
        if (!Intrinsics.areEqual(mediaType, imageType) && !Intrinsics.areEqual(mediaType, videoType)) {
            result.success(buildResult("notSupported", "Kuaishou only supports image or video sharing.", null, null));
            return;
        }
        List<String> filePaths = methodCall.argument("filePaths");
        if (filePaths == null) {
            filePaths = CollectionsKt.emptyList();
        }
        Iterable<String> iterable = filePaths;
        ArrayList<String> validPaths = new ArrayList<>();
        for (String path : iterable) {
            if (!StringsKt.isBlank(path)) {
                validPaths.add(path);
            }
        }
        if (validPaths.isEmpty()) {
            result.success(buildResult("invalidMedia", "At least one media path is required.", null, null));
            return;
        }
        if (Intrinsics.areEqual(mediaType, videoType) && validPaths.size() > 1) {
            result.success(buildResult("invalidMedia", "Kuaishou video sharing only supports one video.", null, null));
            return;
        }
        // As in shareToDouyin, the first invalid path ends the call with invalidMedia and its
        // message.
        ArrayList<Uri> uris;
        try {
            Iterable<String> pathIterable = validPaths;
            uris = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pathIterable, 10));
            Iterator<String> it = pathIterable.iterator();
            while (it.hasNext()) {
                uris.add(toGrantedUri(it.next(), packageName));
            }
        } catch (IllegalArgumentException e) {
            String message = e.getMessage();
            result.success(buildResult("invalidMedia", message == null ? "Invalid media path." : message, null, null));
            return;
        }
        String mimeType = Intrinsics.areEqual(mediaType, imageType) ? "image/*" : Intrinsics.areEqual(mediaType, videoType) ? "video/*" : "*/*";
        String shareText = buildShareText(methodCall);
        Intent intent = new Intent(uris.size() > 1 ? "android.intent.action.SEND_MULTIPLE" : "android.intent.action.SEND");
        intent.setType(mimeType);
        intent.setPackage(packageName);
        // The ClipData set below is what carries this flag to every URI in a multi-item share.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (uris.size() > 1) {
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", new ArrayList<>(uris));
            intent.setClipData(ClipData.newUri(activity.getContentResolver(), "kuaishou_share", CollectionsKt.first(uris)));
            Iterator<Uri> it2 = CollectionsKt.drop(uris, 1).iterator();
            while (it2.hasNext()) {
                Uri uri = it2.next();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    clipData.addItem(new ClipData.Item(uri));
                }
            }
        } else {
            intent.putExtra("android.intent.extra.STREAM", CollectionsKt.first(uris));
            intent.setClipData(ClipData.newUri(activity.getContentResolver(), "kuaishou_share", CollectionsKt.first(uris)));
        }
        if (!StringsKt.isBlank(shareText)) {
            intent.putExtra("android.intent.extra.TEXT", shareText);
            String rawSubject = methodCall.argument("title");
            String subject = rawSubject != null ? StringsKt.trim(rawSubject).toString() : null;
            if (subject == null) {
                subject = "";
            }
            intent.putExtra("android.intent.extra.SUBJECT", StringsKt.isBlank(subject) ? shareText : subject);
            String rawTitle = methodCall.argument("title");
            String title = rawTitle != null ? StringsKt.trim(rawTitle).toString() : null;
            if (title == null) {
                title = "";
            }
            intent.putExtra("android.intent.extra.TITLE", !StringsKt.isBlank(title) ? title : shareText);
        }
        // A target that cannot handle this action and type answers notSupported before any start
        // attempt.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            result.success(buildResult("notSupported", "Kuaishou does not support this share type.", null, null));
            return;
        }
        try {
            activity.startActivity(intent);
            result.success(buildSuccess(null));
        } catch (ActivityNotFoundException e) {
            result.success(buildResult("notInstalled", "Kuaishou is not installed.", null, null));
        } catch (Throwable e) {
            String message = e.getMessage();
            result.success(buildResult("sdkError", message == null ? "Kuaishou share failed." : message, null, null));
        }
    }

    public final Uri toGrantedUri(String rawPath, String targetPackage) {
        Uri uri;
        // A content URI is not checked for existence here.
        if (StringsKt.startsWith(rawPath, "content://", true)) {
            uri = Uri.parse(rawPath);
        } else if (!StringsKt.startsWith(rawPath, "file://", true)) {
            File file2 = new File(rawPath);
            if (!file2.exists()) {
                throw new IllegalArgumentException("File does not exist: " + rawPath);
            }
            uri = getFileUri(file2);
        } else {
            String path = Uri.parse(rawPath).getPath();
            if (path == null) {
                throw new IllegalArgumentException("Invalid file uri: " + rawPath);
            }
            File file3 = new File(path);
            if (!file3.exists()) {
                throw new IllegalArgumentException("File does not exist: " + rawPath);
            }
            uri = getFileUri(file3);
        }
        Context context = this.applicationContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
            context = null;
        }
        // The grant is made through applicationContext for this one URI and package; an exception
        // here is not an IllegalArgumentException and so escapes the callers' handler.
        context.grantUriPermission(targetPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }

    /**
     * The authority is the host package name plus ".lovin_social_share.fileprovider", which must
     * match a provider declared by the app. getUriForFile throws IllegalArgumentException for a
     * file outside that provider's configured roots, and the share callers turn it into
     * invalidMedia.
     */
    public final Uri getFileUri(File file) {
        Context context = this.applicationContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
            context = null;
        }
        String authority = context.getPackageName() + ".lovin_social_share.fileprovider";
        Context context2 = this.applicationContext;
        if (context2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
            context2 = null;
        }
        Uri uri = FileProvider.getUriForFile(context2, authority, file);
        Intrinsics.checkNotNullExpressionValue(uri, "getUriForFile(...)");
        return uri;
    }

    /**
     * Unlike error maps, success maps carry only code and sessionId, with no message or rawCode
     * keys.
     */
    public final Map<String, Object> buildSuccess(String sessionId) {
        return MapsKt.mapOf(TuplesKt.to("code", "success"), TuplesKt.to("sessionId", sessionId));
    }

    public final Map<String, Object> buildUnsupportedResult() {
        return buildResult("unsupportedPlatform", "This platform is not implemented yet.", null, null);
    }

    /**
     * Bit masks select defaulted arguments: 4 clears rawCode and 8 clears sessionId, so a mask of
     * 12 (4 | 8) leaves both null. The keys "rawCode" and "sessionId" are still present
     * in the map with null values.
     */
    public static Map buildResult$default(SocialSharePlugin socialSharePlugin, String code, String message, Integer rawCode, String sessionId, int mask, Object marker) {
        if ((mask & 4) != 0) {
            rawCode = null;
        }
        if ((mask & 8) != 0) {
            sessionId = null;
        }
        return socialSharePlugin.buildResult(code, message, rawCode, sessionId);
    }

    /**
     * Mask bit 1 clears sessionId; with it set, the success map carries "code" = "success"
     * and a null "sessionId".
     */
    public static Map buildSuccess$default(SocialSharePlugin socialSharePlugin, String sessionId, int mask, Object marker) {
        if ((mask & 1) != 0) {
            sessionId = null;
        }
        return socialSharePlugin.buildSuccess(sessionId);
    }

    /**
     * Replaces the activity reference; share calls that arrive before this answer sdkError.
     */
    @Override
    public void onAttachedToActivity(@NotNull ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.activity = binding.getActivity();
    }

    /**
     * The handler is registered last, after applicationContext is set, so no call can reach code
     * that reads the context before it exists.
     */
    @Override
    public void onAttachedToEngine(@NotNull FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.applicationContext = binding.getApplicationContext();
        MethodChannel methodChannel = new MethodChannel(binding.getBinaryMessenger(), channelName);
        this.channel = methodChannel;
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromActivity() {
        this.activity = null;
    }

    /**
     * Clears activity during a configuration change; calls arriving before reattach answer
     * sdkError.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
        this.activity = null;
    }

    /**
     * Unregisters the handler so no further calls reach this instance; applicationContext and
     * activity are left as they are.
     */
    @Override
    public void onDetachedFromEngine(@NotNull FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel methodChannel = this.channel;
        if (methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            methodChannel = null;
        }
        methodChannel.setMethodCallHandler(null);
    }

    /**
     * Each handled method answers the result exactly once and returns. Unknown method names and a
     * null name fall through to result.notImplemented().
     */
    @Override
    public void onMethodCall(@NotNull MethodCall call, @NotNull MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        String method = call.method;
        if (method != null) {
            // sdkVersion, isShareSupported and isInstalled answer with raw values, while the share
            // and configure methods answer with result maps.
            switch (method) {
                case "sdkVersion":
                    result.success(sdkVersion(readPlatform(call)));
                    return;
                case "configure":
                    configure(call, result);
                    return;
                case "shareXhsImage":
                    // Uses imageBytes rather than file paths and reads no platform argument.
                    shareXhsImage(call, result);
                    return;
                case "isShareSupported":
                    result.success(isShareSupported(readPlatform(call)));
                    return;
                case "share":
                    shareToPlatform(call, result);
                    return;
                case "isInstalled":
                    result.success(isPlatformInstalled(readPlatform(call)));
                    return;
            }
        }
        result.notImplemented();
    }

    /**
     * Restores the activity after a configuration change, pairing with
     * onDetachedFromActivityForConfigChanges.
     */
    @Override
    public void onReattachedToActivityForConfigChanges(@NotNull ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.activity = binding.getActivity();
    }

    /**
     * Decodes the imageBytes argument, re-encodes it as JPEG at quality 95 into a timestamped file
     * in the cache directory, and sends it through a chooser for an intent limited to xhsPackage.
     * Its result codes are spelled differently from the other share paths (invalid_image,
     * not_installed, failed) and its messages are fixed strings.
     */
    public final void shareXhsImage(MethodCall methodCall, MethodChannel.Result result) {
        Activity activity = this.activity;
        if (activity == null) {
            result.success(buildResult("sdkError", "Activity is not attached.", null, null));
            return;
        }
        byte[] imageBytes = methodCall.argument("imageBytes");
        // Null or empty bytes answer invalid_image before any decoding.
        if (imageBytes == null || imageBytes.length == 0) {
            result.success(buildResult("invalid_image", "图片生成失败", null, null));
            return;
        }
        String rawTitle = methodCall.argument("title");
        String title = rawTitle != null ? StringsKt.trim(rawTitle).toString() : null;
        if (title == null) {
            title = "";
        }
        String shareText = buildShareText(methodCall);
        try {
            // decodeByteArray returns null for undecodable data instead of throwing, which gets
            // the same invalid_image answer.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            if (bitmap == null) {
                result.success(buildResult("invalid_image", "图片生成失败", null, null));
                return;
            }
            Context context = this.applicationContext;
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
                context = null;
            }
            // Each share writes a new file named by the current millisecond time under
            // getCacheDir, so the provider's configured roots must include the cache directory for
            // getUriForFile to succeed.
            File file = new File(context.getCacheDir(), "xhs_share_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            boolean compressed;
            try {
                // On a false return the failure is answered here, the stream is closed below, and
                // the method returns before building any intent.
                compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
                if (!compressed) {
                    result.success(buildResult("failed", "分享失败", null, null));
                }
            } catch (Throwable e) {
                // Close the stream, keeping the original failure, then rethrow
                CloseableKt.closeFinally(fileOutputStream, e);
                throw e;
            }
            CloseableKt.closeFinally(fileOutputStream, null);
            if (!compressed) {
                return;
            }
            // Uses the same authority pattern as getFileUri, so both paths rely on one provider
            // declaration.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".lovin_social_share.fileprovider", file);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/jpeg");
            intent.putExtra("android.intent.extra.STREAM", uri);
            // Both read and write grants go on the inner intent, unlike the read-only grants of
            // the media shares.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setClipData(ClipData.newUri(activity.getContentResolver(), "xhs_share", uri));
            if (!StringsKt.isBlank(shareText)) {
                intent.putExtra("android.intent.extra.TEXT", shareText);
                // SUBJECT and TITLE use the trimmed title and fall back to the share text when it
                // is blank.
                intent.putExtra("android.intent.extra.SUBJECT", StringsKt.isBlank(title) ? shareText : title);
                if (StringsKt.isBlank(title)) {
                    title = shareText;
                }
                intent.putExtra("android.intent.extra.TITLE", title);
            }
            // The package is set before resolveActivity so the check asks whether xhsPackage
            // handles an image/jpeg SEND.
            intent.setPackage(xhsPackage);
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                result.success(buildResult("not_installed", "分享失败，请检查是否安装小红书", null, null));
                return;
            }
            // Grants read and write on the URI to xhsPackage directly, and the chooser below also
            // carries the grant flags, so access does not rest on the inner intent's flags alone.
            activity.grantUriPermission(xhsPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, "分享到小红书");
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivity(chooser);
            // Success means the chooser was launched, not that the image was posted.
            result.success(buildSuccess(null));
        } catch (ActivityNotFoundException e) {
            result.success(buildResult("not_installed", "分享失败，请检查是否安装小红书", null, null));
        } catch (Throwable e) {
            String message = e.getMessage();
            result.success(buildResult("failed", message == null ? "分享失败" : message, null, null));
        }
    }
}
