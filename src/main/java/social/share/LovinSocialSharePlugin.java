/*
 * Connects the Flutter method channel "lovin_social_share" to Android share intents aimed at
 * particular installed apps. onAttachedToEngine stores the application context and registers this
 * object as the call handler, and the ActivityAware callbacks track the current activity, which
 * every share path needs to start an intent. onMethodCall dispatches by method name, and share
 * requests are routed by the "platform" argument to shareToDouyin or shareToKuaishou, while
 * "shareXhsImage" goes to shareToXhs. Each share path validates its arguments, turns paths or
 * image bytes into content URIs with read grants, builds a SEND or SEND_MULTIPLE intent pinned to
 * one package, and replies once. Known methods reply through result.success with a map from
 * buildSuccessResult or buildErrorResult, so callers read failures from the "code" entry, while
 * unknown methods get notImplemented.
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
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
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

public final class LovinSocialSharePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    @NotNull
    public static final String CHANNEL_NAME = "lovin_social_share";
    @NotNull
    public static final String PLATFORM_DOUYIN = "douyin";
    @NotNull
    public static final String PLATFORM_KUAISHOU = "kuaishou";
    @NotNull
    public static final String PACKAGE_XHS = "com.xingin.xhs";
    @NotNull
    public static final String MEDIA_IMAGE = "image";
    @NotNull
    public static final String MEDIA_VIDEO = "video";
    @NotNull
    public static final String MEDIA_MIXED = "mixed";
    /**
     * Order matters: findDouyinPackage returns the first installed entry, so when both packages
     * are present the first one in this list is the share target.
     */
    @NotNull
    public static final List<String> DOUYIN_PACKAGES = CollectionsKt.listOf("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite");
    /**
     * Same rule as DOUYIN_PACKAGES: findKuaishouPackage picks the first installed package in this
     * order.
     */
    @NotNull
    public static final List<String> KUAISHOU_PACKAGES = CollectionsKt.listOf("com.smile.gifmaker", "com.kuaishou.nebula");
    /**
     * Set on attach and reattach, and set to null on every detach, including detach for
     * configuration changes; share methods copy it into a local once and reply sdkError when it is
     * null.
     */
    @Nullable
    public Activity activity;
    /**
     * Set only in onAttachedToEngine; every read goes through a check that throws
     * UninitializedPropertyAccessException if it is read before that callback.
     */
    public Context applicationContext;
    public MethodChannel channel;
    @NotNull
    public static final Companion companion = new Companion(null);

    /**
     * Checks run in a fixed order (activity, installed package, media type, paths, video count,
     * URI conversion, intent resolution), and each failure replies and returns, so each call gets
     * exactly one reply.
     */
    public final void shareToKuaishou(MethodCall call, MethodChannel.Result result) {
        Activity activity = this.activity;
        if (activity == null) {
            result.success(buildErrorResult("sdkError", "Activity is not attached.", null, null));
            return;
        }
        // The package is resolved before any argument is checked, so a missing app is reported
        // even when the media arguments are also invalid.
        String packageName = findKuaishouPackage();
        if (packageName == null) {
            result.success(buildErrorResult("notInstalled", "Kuaishou is not installed.", null, null));
            return;
        }
        // A missing mediaType becomes an empty string, which fails the image/video test below and
        // yields notSupported.
        String mediaType = (String) call.argument("mediaType");
        if (mediaType == null) {
            mediaType = "";
        }
        if (!Intrinsics.areEqual(mediaType, MEDIA_IMAGE) && !Intrinsics.areEqual(mediaType, MEDIA_VIDEO)) {
            result.success(buildErrorResult("notSupported", "Kuaishou only supports image or video sharing.", null, null));
            return;
        }
        // Each element is cast to String and blank entries are dropped; for example ["", "/a.jpg",
        // "  "] leaves ["/a.jpg"], while a list of only blanks leads to the invalidMedia reply
        // below.
        List list = (List) call.argument("filePaths");
        List rawPaths = list == null ? CollectionsKt.emptyList() : list;
        Collection nonBlankPaths = new ArrayList();
        for (Object path : rawPaths) {
            if (!StringsKt.isBlank((String) path)) {
                nonBlankPaths.add(path);
            }
        }
        List filePaths = (List) nonBlankPaths;
        if (filePaths.isEmpty()) {
            result.success(buildErrorResult("invalidMedia", "At least one media path is required.", null, null));
            return;
        }
        // Images may be several and go out as SEND_MULTIPLE; video is held to a single path.
        if (Intrinsics.areEqual(mediaType, MEDIA_VIDEO)) {
            if (filePaths.size() > 1) {
                result.success(buildErrorResult("invalidMedia", "Kuaishou video sharing only supports one video.", null, null));
                return;
            }
        }
        List<Uri> uris;
        try {
            // Every path is granted to packageName as it is converted; an IllegalArgumentException
            // from grantShareUri or FileProvider (missing file, unusable file URI, path outside
            // the provider) ends the call with invalidMedia carrying that exception's message.
            Collection uriCollection = new ArrayList(CollectionsKt.collectionSizeOrDefault(filePaths, 10));
            Iterator it = filePaths.iterator();
            while (it.hasNext()) {
                uriCollection.add(grantShareUri((String) it.next(), packageName));
            }
            uris = (List) uriCollection;
        } catch (IllegalArgumentException e) {
            String message = e.getMessage();
            String errorMessage = message == null ? "Invalid media path." : message;
            result.success(buildErrorResult("invalidMedia", errorMessage, null, null));
            return;
        }
        String type = Intrinsics.areEqual(mediaType, MEDIA_IMAGE) ? "image/*" : Intrinsics.areEqual(mediaType, MEDIA_VIDEO) ? "video/*" : "*/*";
        String shareText = buildShareText(call);
        Intent intent = new Intent(uris.size() > 1 ? "android.intent.action.SEND_MULTIPLE" : "android.intent.action.SEND");
        intent.setType(type);
        intent.setPackage(packageName);
        // The read grant gives the receiving activity read access
        // to the URIs carried in the intent's ClipData.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (uris.size() > 1) {
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", new ArrayList<>(uris));
            // The ClipData starts from the first URI and the loop adds the rest, so it holds the
            // same URIs in the same order as EXTRA_STREAM; with three URIs, one comes from newUri
            // and two from addItem.
            intent.setClipData(ClipData.newUri(activity.getContentResolver(), "kuaishou_share", CollectionsKt.first(uris)));
            Iterator it2 = ((Iterable) CollectionsKt.drop(uris, 1)).iterator();
            while (it2.hasNext()) {
                Uri uri = (Uri) it2.next();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    clipData.addItem(new ClipData.Item(uri));
                }
            }
        } else {
            intent.putExtra("android.intent.extra.STREAM", (Parcelable) CollectionsKt.first(uris));
            intent.setClipData(ClipData.newUri(activity.getContentResolver(), "kuaishou_share", CollectionsKt.first(uris)));
        }
        // Text extras are added only when buildShareText gives non-blank text; SUBJECT and TITLE
        // take the trimmed title and fall back to the share text, so with no title and shareText
        // "Hi" both become "Hi".
        if (!StringsKt.isBlank(shareText)) {
            intent.putExtra("android.intent.extra.TEXT", shareText);
            String titleSource = (String) call.argument("title");
            String subject = titleSource != null ? StringsKt.trim(titleSource).toString() : null;
            if (subject == null) {
                subject = "";
            }
            intent.putExtra("android.intent.extra.SUBJECT", StringsKt.isBlank(subject) ? shareText : subject);
            String titleSource2 = (String) call.argument("title");
            String title = titleSource2 != null ? StringsKt.trim(titleSource2).toString() : null;
            if (title == null) {
                title = "";
            }
            intent.putExtra("android.intent.extra.TITLE", !StringsKt.isBlank(title) ? title : shareText);
        }
        // With the package set, resolveActivity returns null when that app has no activity for
        // this action and MIME type, which is reported as notSupported rather than attempted.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            result.success(buildErrorResult("notSupported", "Kuaishou does not support this share type.", null, null));
            return;
        }
        try {
            // Success is reported as soon as startActivity returns, so it does not mean the target
            // app finished sharing.
            activity.startActivity(intent);
            result.success(buildSuccessResult(null));
        } catch (ActivityNotFoundException unused) {
            result.success(buildErrorResult("notInstalled", "Kuaishou is not installed.", null, null));
        } catch (Throwable th) {
            String message = th.getMessage();
            if (message == null) {
                message = "Kuaishou share failed.";
            }
            result.success(buildErrorResult("sdkError", message, null, null));
        }
    }

    /**
     * Mirrors shareToKuaishou, with two differences: the install check runs first through
     * isPlatformInstalled, and the concrete package is looked up only after the media arguments
     * pass.
     */
    public final void shareToDouyin(MethodCall call, MethodChannel.Result result) {
        Activity activity = this.activity;
        if (activity == null) {
            result.success(buildErrorResult("sdkError", "Activity is not attached.", null, null));
            return;
        }
        if (!isPlatformInstalled(PLATFORM_DOUYIN)) {
            result.success(buildErrorResult("notInstalled", "Douyin is not installed.", null, null));
            return;
        }
        String mediaType = (String) call.argument("mediaType");
        if (mediaType == null) {
            mediaType = "";
        }
        if (!Intrinsics.areEqual(mediaType, MEDIA_IMAGE) && !Intrinsics.areEqual(mediaType, MEDIA_VIDEO)) {
            result.success(buildErrorResult("notSupported", "Douyin only supports image or video sharing.", null, null));
            return;
        }
        List list = (List) call.argument("filePaths");
        List rawPaths = list == null ? CollectionsKt.emptyList() : list;
        Collection nonBlankPaths = new ArrayList();
        for (Object path : rawPaths) {
            if (!StringsKt.isBlank((String) path)) {
                nonBlankPaths.add(path);
            }
        }
        List filePaths = (List) nonBlankPaths;
        if (filePaths.isEmpty()) {
            result.success(buildErrorResult("invalidMedia", "At least one media path is required.", null, null));
            return;
        }
        if (Intrinsics.areEqual(mediaType, MEDIA_VIDEO)) {
            if (filePaths.size() > 1) {
                result.success(buildErrorResult("invalidMedia", "Douyin video sharing only supports one video.", null, null));
                return;
            }
        }
        // The package list is searched a second time here; if nothing is found now the reply is
        // notInstalled, the same code as the earlier check.
        String packageName = findDouyinPackage();
        if (packageName == null) {
            result.success(buildErrorResult("notInstalled", "Douyin is not installed.", null, null));
            return;
        }
        // As in shareToKuaishou, an IllegalArgumentException raised while converting or granting
        // any path ends the call with invalidMedia and that exception's message.
        List<Uri> uris;
        try {
            Collection uriCollection = new ArrayList(CollectionsKt.collectionSizeOrDefault(filePaths, 10));
            Iterator it = filePaths.iterator();
            while (it.hasNext()) {
                uriCollection.add(grantShareUri((String) it.next(), packageName));
            }
            uris = (List) uriCollection;
        } catch (IllegalArgumentException e) {
            String message = e.getMessage();
            String errorMessage = message == null ? "Invalid media path." : message;
            result.success(buildErrorResult("invalidMedia", errorMessage, null, null));
            return;
        }
        String type = Intrinsics.areEqual(mediaType, MEDIA_IMAGE) ? "image/*" : Intrinsics.areEqual(mediaType, MEDIA_VIDEO) ? "video/*" : "*/*";
        String shareText = buildShareText(call);
        Intent intent = new Intent(uris.size() > 1 ? "android.intent.action.SEND_MULTIPLE" : "android.intent.action.SEND");
        intent.setType(type);
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Same URI layout as in shareToKuaishou, labelled "douyin_share": EXTRA_STREAM and
        // ClipData carry the same URIs in the same order.
        if (uris.size() > 1) {
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", new ArrayList<>(uris));
            intent.setClipData(ClipData.newUri(activity.getContentResolver(), "douyin_share", CollectionsKt.first(uris)));
            Iterator it2 = ((Iterable) CollectionsKt.drop(uris, 1)).iterator();
            while (it2.hasNext()) {
                Uri uri = (Uri) it2.next();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    clipData.addItem(new ClipData.Item(uri));
                }
            }
        } else {
            intent.putExtra("android.intent.extra.STREAM", (Parcelable) CollectionsKt.first(uris));
            intent.setClipData(ClipData.newUri(activity.getContentResolver(), "douyin_share", CollectionsKt.first(uris)));
        }
        if (!StringsKt.isBlank(shareText)) {
            intent.putExtra("android.intent.extra.TEXT", shareText);
            String titleSource = (String) call.argument("title");
            String subject = titleSource != null ? StringsKt.trim(titleSource).toString() : null;
            if (subject == null) {
                subject = "";
            }
            // The subject uses the trimmed title when it is non-blank and otherwise repeats the
            // share text; TITLE below follows the same rule.
            String subjectText = StringsKt.isBlank(subject) ? shareText : subject;
            intent.putExtra("android.intent.extra.SUBJECT", subjectText);
            String titleSource2 = (String) call.argument("title");
            String title = titleSource2 != null ? StringsKt.trim(titleSource2).toString() : null;
            if (title == null) {
                title = "";
            }
            intent.putExtra("android.intent.extra.TITLE", !StringsKt.isBlank(title) ? title : shareText);
        }
        // A null resolution means the pinned package has no activity for this action and type,
        // reported as notSupported.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            result.success(buildErrorResult("notSupported", "Douyin does not support this share type.", null, null));
            return;
        }
        try {
            activity.startActivity(intent);
            result.success(buildSuccessResult(null));
        } catch (ActivityNotFoundException unused) {
            result.success(buildErrorResult("notInstalled", "Douyin is not installed.", null, null));
        } catch (Throwable th) {
            String message = th.getMessage();
            if (message == null) {
                message = "Douyin share failed.";
            }
            result.success(buildErrorResult("sdkError", message, null, null));
        }
    }

    /**
     * Carries no fields or methods; the constructor taking the marker only delegates to the
     * no-argument one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public void onAttachedToEngine(@NotNull FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.applicationContext = binding.getApplicationContext();
        MethodChannel methodChannel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
        this.channel = methodChannel;
        methodChannel.setMethodCallHandler(this);
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public void onDetachedFromEngine(@NotNull FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel methodChannel = this.channel;
        if (methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            methodChannel = null;
        }
        methodChannel.setMethodCallHandler(null);
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public void onAttachedToActivity(@NotNull ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.activity = binding.getActivity();
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public void onDetachedFromActivity() {
        this.activity = null;
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public void onDetachedFromActivityForConfigChanges() {
        // The activity is cleared during configuration changes too, so share calls arriving before
        // reattachment reply sdkError.
        this.activity = null;
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public void onReattachedToActivityForConfigChanges(@NotNull ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.activity = binding.getActivity();
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public void onMethodCall(@NotNull MethodCall call, @NotNull MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "sdkVersion":
                    // getSdkVersion returns null for every platform, so this reply is always null.
                    result.success(getSdkVersion(getPlatform(call)));
                    return;
                case "configure":
                    handleConfigure(call, result);
                    return;
                case "shareXhsImage":
                    shareToXhs(call, result);
                    return;
                case "share":
                    handleShare(call, result);
                    return;
                case "isShareSupported":
                    result.success(isShareSupported(getPlatform(call)));
                    return;
                case "isInstalled":
                    result.success(isPlatformInstalled(getPlatform(call)));
                    return;
            }
        }
        result.notImplemented();
    }

    /**
     * Only the "douyin" platform is accepted; configuration does no setup and replies success with
     * a null sessionId, and every other platform gets unsupportedPlatform.
     */
    public final void handleConfigure(MethodCall call, MethodChannel.Result result) {
        if (!Intrinsics.areEqual(getPlatform(call), PLATFORM_DOUYIN)) {
            result.success(buildUnsupportedResult());
            return;
        }
        replyConfigured(call, result);
    }

    /**
     * Unknown or missing platforms, including the empty string from getPlatform, get the
     * unsupportedPlatform result.
     */
    public final void handleShare(MethodCall call, MethodChannel.Result result) {
        String platform = getPlatform(call);
        if (Intrinsics.areEqual(platform, PLATFORM_DOUYIN)) {
            shareToDouyin(call, result);
        } else if (Intrinsics.areEqual(platform, PLATFORM_KUAISHOU)) {
            shareToKuaishou(call, result);
        } else {
            result.success(buildUnsupportedResult());
        }
    }

    /**
     * Unknown platforms report false rather than an error.
     */
    public final boolean isPlatformInstalled(String platform) {
        if (Intrinsics.areEqual(platform, PLATFORM_DOUYIN)) {
            return findDouyinPackage() != null;
        }
        if (Intrinsics.areEqual(platform, PLATFORM_KUAISHOU)) {
            return isKuaishouInstalled();
        }
        return false;
    }

    /**
     * Support is the same as being installed for both known platforms; media type and other
     * arguments are not considered.
     */
    public final boolean isShareSupported(String platform) {
        if (Intrinsics.areEqual(platform, PLATFORM_DOUYIN)) {
            return isPlatformInstalled(platform);
        }
        if (Intrinsics.areEqual(platform, PLATFORM_KUAISHOU)) {
            return isKuaishouInstalled();
        }
        return false;
    }

    /**
     * Both branches return null, whatever the platform.
     */
    public final String getSdkVersion(String platform) {
        if (Intrinsics.areEqual(platform, PLATFORM_DOUYIN)) {
            return null;
        }
        return null;
    }

    /**
     * A missing "platform" argument becomes an empty string, which matches no platform constant
     * and so takes the unsupported or false branch everywhere.
     */
    public final String getPlatform(MethodCall call) {
        String platform = (String) call.argument("platform");
        return platform == null ? "" : platform;
    }

    public final Map<String, Object> buildUnsupportedResult() {
        return buildErrorResult("unsupportedPlatform", "This platform is not implemented yet.", null, null);
    }

    public final void replyConfigured(MethodCall call, MethodChannel.Result result) {
        result.success(buildSuccessResult(null));
    }

    /**
     * The map always has "code" set to "success" and a "sessionId" key, whose value is null at
     * every call in this code.
     */
    public final Map<String, Object> buildSuccessResult(String sessionId) {
        return MapsKt.mapOf(TuplesKt.to("code", "success"), TuplesKt.to("sessionId", sessionId));
    }

    /**
     * All four keys are always present; rawCode and sessionId are null at every call here, so
     * callers see explicit null values for them.
     */
    public final Map<String, Object> buildErrorResult(String code, String message, Integer rawCode, String sessionId) {
        return MapsKt.mapOf(TuplesKt.to("code", code), TuplesKt.to("message", message), TuplesKt.to("rawCode", rawCode), TuplesKt.to("sessionId", sessionId));
    }

    /**
     * A non-empty trimmed "shareText" is returned as is; only otherwise is text assembled from
     * title, description and hashtags.
     */
    public final String buildShareText(MethodCall call) {
        String shareText = (String) call.argument("shareText");
        String trimmedShareText = null;
        if (shareText != null) {
            trimmedShareText = StringsKt.trim(shareText).toString();
        }
        String text0 = trimmedShareText == null ? "" : trimmedShareText;
        if (text0.length() > 0) {
            return text0;
        }
        String title = (String) call.argument("title");
        String trimmedTitle = null;
        if (title != null) {
            trimmedTitle = StringsKt.trim(title).toString();
        }
        if (trimmedTitle == null) {
            trimmedTitle = "";
        }
        String description = (String) call.argument("description");
        String trimmedDescription = null;
        if (description != null) {
            trimmedDescription = StringsKt.trim(description).toString();
        }
        String descriptionText = trimmedDescription == null ? "" : trimmedDescription;
        // Each hashtag is trimmed, dropped when empty and given a leading "#" when missing;
        // ["fun", "#cool", " "] becomes ["#fun", "#cool"].
        List list = (List) call.argument("hashtags");
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        Iterable iterable = (Iterable) list;
        Collection collection = new ArrayList();
        for (Object obj : iterable) {
            String text = StringsKt.trim((String) obj).toString();
            if (text.length() == 0) {
                text = null;
            } else if (!StringsKt.startsWith(text, "#", false)) {
                text = "#" + text;
            }
            if (text != null) {
                collection.add(text);
            }
        }
        // The parts are ordered as title, description, then hashtags; empty parts are filtered out
        // next so the join never produces doubled spaces.
        SpreadBuilder spreadBuilder = new SpreadBuilder(3);
        spreadBuilder.add(trimmedTitle);
        spreadBuilder.add(descriptionText);
        spreadBuilder.addSpread(collection.toArray(new String[0]));
        Object[] parts = spreadBuilder.toArray(new String[spreadBuilder.size()]);
        Iterable partList = (Iterable) CollectionsKt.listOf(parts);
        Collection arrayList = new ArrayList();
        for (Object obj2 : partList) {
            if (((String) obj2).length() > 0) {
                arrayList.add(obj2);
            }
        }
        // Joined with single spaces and no prefix or postfix, and a limit of -1 means no
        // truncation; title " Hi ", empty description and hashtags ["fun"] give "Hi #fun", and if
        // every part is empty the result is an empty string.
        return CollectionsKt.joinToString(arrayList, " ", "", "", -1, "...", null);
    }

    public final boolean isKuaishouInstalled() {
        return findKuaishouPackage() != null;
    }

    /**
     * Returns the first installed package in DOUYIN_PACKAGES order, or null when none is
     * installed.
     */
    public final String findDouyinPackage() {
        Iterator<String> it = DOUYIN_PACKAGES.iterator();
        while (true) {
            if (!it.hasNext()) {
                return null;
            }
            String next = it.next();
            if (isPackageInstalled(next)) {
                return next;
            }
        }
    }

    /**
     * Returns the first installed package in KUAISHOU_PACKAGES order, or null when none is
     * installed.
     */
    public final String findKuaishouPackage() {
        Iterator<String> it = KUAISHOU_PACKAGES.iterator();
        while (true) {
            if (!it.hasNext()) {
                return null;
            }
            String next = it.next();
            if (isPackageInstalled(next)) {
                return next;
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package; every Throwable,
     * including the uninitialized-context exception, is reported as false.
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
        } catch (Throwable unused) {
            return false;
        }
    }

    /**
     * Unlike the other share paths, this one takes raw image bytes, writes them to a JPEG in the
     * cache directory, and shares that file through a chooser; its error codes are
     * "invalid_image", "not_installed" and "failed".
     */
    public final void shareToXhs(MethodCall call, MethodChannel.Result result) {
        Activity activity = this.activity;
        if (activity == null) {
            result.success(buildErrorResult("sdkError", "Activity is not attached.", null, null));
            return;
        }
        // Null or empty bytes skip the whole block and reach the invalid_image reply at the end of
        // the method.
        byte[] bytes = (byte[]) call.argument("imageBytes");
        if (bytes != null) {
            if (!(bytes.length == 0)) {
                String title = (String) call.argument("title");
                String titleText = null;
                if (title != null) {
                    titleText = StringsKt.trim(title).toString();
                }
                if (titleText == null) {
                    titleText = "";
                }
                String shareText = buildShareText(call);
                try {
                    // decodeByteArray returns null for bytes it cannot decode, which is reported
                    // as invalid_image before any file is written.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        result.success(buildErrorResult("invalid_image", "图片生成失败", null, null));
                        return;
                    }
                    Context context = this.applicationContext;
                    if (context == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
                        context = null;
                    }
                    // The name carries the current time in milliseconds so repeated shares write
                    // separate files rather than overwriting one.
                    File file = new File(context.getCacheDir(), "xhs_share_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream outputStream = new FileOutputStream(file);
                    // Close the stream, attaching a close failure to the original error if one occurred
                    Throwable closeCause = null;
                    try {
                        // Quality 95 of 100; when compress returns false the method replies failed
                        // and returns, and the finally block still closes the stream.
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream)) {
                            result.success(buildErrorResult("failed", "分享失败", null, null));
                            return;
                        }
                    } catch (Throwable th) {
                        closeCause = th;
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(outputStream, closeCause);
                    }
                    // Uses the same authority string as getFileUri; if the cache file is not
                    // covered by that provider's paths, getUriForFile throws and the catch below
                    // replies failed.
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".lovin_social_share.fileprovider", file);
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("image/jpeg");
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.setClipData(ClipData.newUri(activity.getContentResolver(), "xhs_share", uri));
                    if (!StringsKt.isBlank(shareText)) {
                        intent.putExtra("android.intent.extra.TEXT", shareText);
                        // SUBJECT and TITLE both use the trimmed title when it is non-blank and
                        // otherwise repeat the share text.
                        intent.putExtra("android.intent.extra.SUBJECT", StringsKt.isBlank(titleText) ? shareText : titleText);
                        intent.putExtra("android.intent.extra.TITLE", StringsKt.isBlank(titleText) ? shareText : titleText);
                    }
                    // Pins the intent to PACKAGE_XHS, so resolveActivity
                    // below checks only that app.
                    intent.setPackage(PACKAGE_XHS);
                    // A null resolution with the package pinned means the app is absent or cannot
                    // take this image share, reported as not_installed.
                    if (intent.resolveActivity(activity.getPackageManager()) == null) {
                        result.success(buildErrorResult("not_installed", "分享失败，请检查是否安装小红书", null, null));
                        return;
                    }
                    // Grants read and write on this URI directly to the target package,
                    // independent of the flags carried by the intent and the chooser.
                    activity.grantUriPermission(PACKAGE_XHS, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The share is wrapped in a chooser titled with a fixed string, and the
                    // chooser intent carries the same grant flags as the share intent.
                    Intent chooser = Intent.createChooser(intent, "分享到小红书");
                    chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.startActivity(chooser);
                    result.success(buildSuccessResult(null));
                } catch (ActivityNotFoundException unused) {
                    result.success(buildErrorResult("not_installed", "分享失败，请检查是否安装小红书", null, null));
                } catch (Throwable th3) {
                    String message = th3.getMessage();
                    if (message == null) {
                        message = "分享失败";
                    }
                    result.success(buildErrorResult("failed", message, null, null));
                }
                // Returning here keeps the successful or handled path from reaching the
                // invalid_image reply below.
                return;
            }
        }
        result.success(buildErrorResult("invalid_image", "图片生成失败", null, null));
    }

    /**
     * The authority is the app's package name plus ".lovin_social_share.fileprovider";
     * FileProvider throws IllegalArgumentException for files outside its configured paths, and
     * that propagates to the caller.
     */
    public final Uri getFileUri(File file) {
        Context context = this.applicationContext;
        Context context2 = null;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
            context = null;
        }
        String authority = context.getPackageName() + ".lovin_social_share.fileprovider";
        Context context3 = this.applicationContext;
        if (context3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
        } else {
            context2 = context3;
        }
        Uri fileUri = FileProvider.getUriForFile(context2, authority, file);
        Intrinsics.checkNotNullExpressionValue(fileUri, "getUriForFile(...)");
        return fileUri;
    }

    public final Uri grantShareUri(String rawUri, String targetPackage) {
        Uri uri;
        if (StringsKt.startsWith(rawUri, "content://", true)) {
            uri = Uri.parse(rawUri);
        } else if (StringsKt.startsWith(rawUri, "file://", true)) {
            // A file URI with no path, or one naming a missing file, raises
            // IllegalArgumentException, which the share methods turn into invalidMedia.
            String path = Uri.parse(rawUri).getPath();
            if (path == null) {
                throw new IllegalArgumentException("Invalid file uri: " + rawUri);
            }
            File file = new File(path);
            if (!file.exists()) {
                throw new IllegalArgumentException("File does not exist: " + rawUri);
            }
            uri = getFileUri(file);
        } else {
            File file2 = new File(rawUri);
            if (!file2.exists()) {
                throw new IllegalArgumentException("File does not exist: " + rawUri);
            }
            uri = getFileUri(file2);
        }
        Context context = this.applicationContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
            context = null;
        }
        context.grantUriPermission(targetPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }
}
