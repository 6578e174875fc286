package social.share;

import am.k_2;
import am.l_2;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jo.k0_2;
import jo.p0_2;

import ls.m_2;

import tm.u1_2;

import un.m0_2;
import un.t1_2;
import un.x_2;

import vm.h0_2;
import vm.i0_2;
import vm.n1_2;
import vm.r0_2;

/**
 * Handles the "lovin_social_share" method channel. It shares media to Douyin and Kuaishou by
 * intent, and shares generated images to the package in xhsPackage. Every reply is a map with
 * "code" plus optional "message", "rawCode" and "sessionId", except for the boolean and version
 * queries.
 */
public final class SocialSharePlugin implements rl.a_2, l_2.c_2, sl.a_2 {

    @ls.l_2
    public static final String channelName = "lovin_social_share";

    @ls.l_2
    public static final String douyinPlatform = "douyin";

    @ls.l_2
    public static final String kuaishouPlatform = "kuaishou";

    @ls.l_2
    public static final String xhsPackage = "com.xingin.xhs";

    @ls.l_2
    public static final String imageType = "image";

    @ls.l_2
    public static final String videoType = "video";

    @ls.l_2
    public static final String mixedType = "mixed";

    @ls.l_2
    public static final Companion companion = new Companion(null);

    /**
     * Lookup order matters: the first installed entry is the one shares are sent to.
     */
    @ls.l_2
    public static final List<String> douyinPackages = h0_2.Q("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite");

    @ls.l_2
    public static final List<String> kuaishouPackages = h0_2.Q("com.smile.gifmaker", "com.kuaishou.nebula");
    public l_2 channel;
    public Context applicationContext;

    @m_2
    public Activity activity;

    public static final class Companion {
        public Companion(x_2 marker) {
            this();
        }

        public Companion() {
        }
    }

    /**
     * A non-blank "shareText" argument wins outright. Otherwise the text is built from title,
     * description and hashtags. Hashtags get a leading "#" when they lack one, and empty ones are
     * dropped. Example: title "Trip", no description, hashtags ["cat", "#dog"] gives "Trip #cat
     * #dog". The result may be empty.
     */
    public final String buildShareText(k_2 call) {
        String rawShareText = (String) call.a("shareText");
        String shareText = rawShareText != null ? p0_2.b6(rawShareText).toString() : null;
        if (shareText == null) {
            shareText = "";
        }
        if (shareText.length() > 0) {
            return shareText;
        }
        String rawTitle = (String) call.a("title");
        String title = rawTitle != null ? p0_2.b6(rawTitle).toString() : null;
        if (title == null) {
            title = "";
        }
        String rawDescription = (String) call.a("description");
        String description = rawDescription != null ? p0_2.b6(rawDescription).toString() : null;
        if (description == null) {
            description = "";
        }
        List<String> hashtags = (List) call.a("hashtags");
        if (hashtags == null) {
            hashtags = h0_2.J();
        }
        Iterable<String> iterable = hashtags;
        ArrayList<String> normalizedHashtags = new ArrayList<>();
        for (String hashtag : iterable) {
            String normalized = p0_2.b6(hashtag).toString();
            if (normalized.length() == 0) {
                normalized = null;
            } else if (!k0_2.J2(normalized, "#", false, 2, null)) {
                normalized = "#" + normalized;
            }
            if (normalized != null) {
                normalizedHashtags.add(normalized);
            }
        }
        // Title, description and hashtags joined by spaces, skipping empty parts
        t1_2 spreadBuilder = new t1_2(3);
        spreadBuilder.a(title);
        spreadBuilder.a(description);
        spreadBuilder.b(normalizedHashtags.toArray(new String[0]));
        Iterable parts = (Iterable) h0_2.Q(spreadBuilder.d(new String[spreadBuilder.c()]));
        ArrayList<String> nonEmptyParts = new ArrayList<>();
        for (Object part : parts) {
            if (((String) part).length() > 0) {
                nonEmptyParts.add((String) part);
            }
        }
        return r0_2.r3(nonEmptyParts, " ", null, null, 0, null, null, 62, null);
    }

    /**
     * Only "douyin" is accepted. Configuration does nothing beyond returning a success map.
     */
    public final void configure(k_2 methodCall, l_2.d_2 result) {
        if (m0_2.g(readPlatform(methodCall), "douyin")) {
            configureSuccess(methodCall, result);
        } else {
            result.a(buildUnsupportedResult());
        }
    }

    public final void configureSuccess(k_2 methodCall, l_2.d_2 result) {
        result.a(buildSuccess$default(this, null, 1, null));
    }

    public final Map<String, Object> buildResult(String code, String message, Integer rawCode, String sessionId) {
        return n1_2.W(u1_2.a("code", code), u1_2.a("message", message), u1_2.a("rawCode", rawCode), u1_2.a("sessionId", sessionId));
    }

    /**
     * Returns the first installed package in list order, so the main app is preferred over the
     * lite build. Returns null when neither is installed.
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
     * Any failure, including an unknown package, counts as not installed.
     */
    public final boolean isPackageInstalled(String packageName) {
        try {
            Context context = this.applicationContext;
            if (context == null) {
                m0_2.S("applicationContext");
                context = null;
            }
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public final boolean isPlatformInstalled(String platform) {
        if (m0_2.g(platform, "douyin")) {
            return findDouyinPackage() != null;
        }
        if (m0_2.g(platform, "kuaishou")) {
            return isKuaishouInstalled();
        }
        return false;
    }

    public final boolean isShareSupported(String platform) {
        if (m0_2.g(platform, "douyin")) {
            return isPlatformInstalled(platform);
        }
        return m0_2.g(platform, "kuaishou") ? isKuaishouInstalled() : false;
    }

    public final String readPlatform(k_2 call) {
        String platform = (String) call.a("platform");
        return platform == null ? "" : platform;
    }

    /**
     * Always returns null, whatever the platform.
     */
    public final String sdkVersion(String platform) {
        m0_2.g(platform, "douyin");
        return null;
    }

    public final void shareToPlatform(k_2 methodCall, l_2.d_2 result) {
        String platform = readPlatform(methodCall);
        if (m0_2.g(platform, "douyin")) {
            shareToDouyin(methodCall, result);
        } else if (m0_2.g(platform, "kuaishou")) {
            shareToKuaishou(methodCall, result);
        } else {
            result.a(buildUnsupportedResult());
        }
    }

    public final void shareToDouyin(k_2 methodCall, l_2.d_2 result) {
        Activity activity = this.activity;
        if (activity == null) {
            result.a(buildResult$default(this, "sdkError", "Activity is not attached.", null, null, 12, null));
            return;
        }
        // This gate and the package lookup at the next step both scan the installed list. The
        // second null check still matters because the package can be uninstalled in between.
        if (!isPlatformInstalled(douyinPlatform)) {
            result.a(buildResult$default(this, "notInstalled", "Douyin is not installed.", null, null, 12, null));
            return;
        }
        String mediaType = (String) methodCall.a("mediaType");
        if (mediaType == null) {
            mediaType = "";
        }
        if (!m0_2.g(mediaType, imageType) && !m0_2.g(mediaType, videoType)) {
            result.a(buildResult$default(this, "notSupported", "Douyin only supports image or video sharing.", null, null, 12, null));
            return;
        }
        List<String> filePaths = (List) methodCall.a("filePaths");
        if (filePaths == null) {
            filePaths = h0_2.J();
        }
        Iterable<String> iterable = filePaths;
        ArrayList<String> validPaths = new ArrayList<>();
        for (String path : iterable) {
            if (!p0_2.O3(path)) {
                validPaths.add(path);
            }
        }
        if (validPaths.isEmpty()) {
            result.a(buildResult$default(this, "invalidMedia", "At least one media path is required.", null, null, 12, null));
            return;
        }
        // Video shares are limited to a single file. Images may be several, which switches the
        // action to SEND_MULTIPLE.
        if (m0_2.g(mediaType, videoType) && validPaths.size() > 1) {
            result.a(buildResult$default(this, "invalidMedia", "Douyin video sharing only supports one video.", null, null, 12, null));
            return;
        }
        String packageName = findDouyinPackage();
        if (packageName == null) {
            result.a(buildResult$default(this, "notInstalled", "Douyin is not installed.", null, null, 12, null));
            return;
        }
        ArrayList<Uri> uris;
        try {
            Iterable<String> pathIterable = validPaths;
            uris = new ArrayList<>(i0_2.d0(pathIterable, 10));
            Iterator<String> it = pathIterable.iterator();
            while (it.hasNext()) {
                uris.add(toGrantedUri(it.next(), packageName));
            }
        } catch (IllegalArgumentException e) {
            String message = e.getMessage();
            result.a(buildResult$default(this, "invalidMedia", message == null ? "Invalid media path." : message, null, null, 12, null));
            return;
        }
        String mimeType = m0_2.g(mediaType, imageType) ? "image/*" : m0_2.g(mediaType, videoType) ? "video/*" : "*/*";
        String shareText = buildShareText(methodCall);
        // With exactly one URI the action is SEND with a single EXTRA_STREAM. With more than one,
        // it is SEND_MULTIPLE with a list extra. The receiving app reads different extras for
        // each.
        Intent intent = new Intent(uris.size() > 1 ? "android.intent.action.SEND_MULTIPLE" : "android.intent.action.SEND");
        intent.setType(mimeType);
        intent.setPackage(packageName);
        // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION. It grants the receiving app read access to
        // every URI in the ClipData set below. Without the ClipData, it would cover only the
        // intent's data URI.
        intent.addFlags(1);
        if (uris.size() > 1) {
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", new ArrayList<>(uris));
            // The first URI seeds the ClipData. The loop below appends the rest, so the read grant
            // covers every shared file, not just the first one.
            intent.setClipData(ClipData.newUri(activity.getContentResolver(), "douyin_share", (Uri) r0_2.G2(uris)));
            Iterator it2 = ((Iterable) r0_2.g2(uris, 1)).iterator();
            while (it2.hasNext()) {
                Uri uri = (Uri) it2.next();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    clipData.addItem(new ClipData.Item(uri));
                }
            }
        } else {
            intent.putExtra("android.intent.extra.STREAM", (Parcelable) r0_2.G2(uris));
            intent.setClipData(ClipData.newUri(activity.getContentResolver(), "douyin_share", (Uri) r0_2.G2(uris)));
        }
        // Text extras are added only when the share text is non-blank. Subject and title use the
        // trimmed "title" argument and fall back to the share text when it is blank.
        if (!p0_2.O3(shareText)) {
            intent.putExtra("android.intent.extra.TEXT", shareText);
            String rawSubject = (String) methodCall.a("title");
            String subject = rawSubject != null ? p0_2.b6(rawSubject).toString() : null;
            if (subject == null) {
                subject = "";
            }
            intent.putExtra("android.intent.extra.SUBJECT", p0_2.O3(subject) ? shareText : subject);
            String rawTitle = (String) methodCall.a("title");
            String title = rawTitle != null ? p0_2.b6(rawTitle).toString() : null;
            if (title == null) {
                title = "";
            }
            intent.putExtra("android.intent.extra.TITLE", !p0_2.O3(title) ? title : shareText);
        }
        // The package is installed, but it has no activity for this action and MIME type. That
        // case is reported as "notSupported" rather than "notInstalled".
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            result.a(buildResult$default(this, "notSupported", "Douyin does not support this share type.", null, null, 12, null));
            return;
        }
        try {
            activity.startActivity(intent);
            result.a(buildSuccess$default(this, null, 1, null));
        } catch (ActivityNotFoundException e) {
            result.a(buildResult$default(this, "notInstalled", "Douyin is not installed.", null, null, 12, null));
        } catch (Throwable e) {
            String message = e.getMessage();
            result.a(buildResult$default(this, "sdkError", message == null ? "Douyin share failed." : message, null, null, 12, null));
        }
    }

    public final void shareToKuaishou(k_2 methodCall, l_2.d_2 result) {
        Activity activity = this.activity;
        if (activity == null) {
            result.a(buildResult$default(this, "sdkError", "Activity is not attached.", null, null, 12, null));
            return;
        }
        String packageName = findKuaishouPackage();
        if (packageName == null) {
            result.a(buildResult$default(this, "notInstalled", "Kuaishou is not installed.", null, null, 12, null));
            return;
        }
        String mediaType = (String) methodCall.a("mediaType");
        if (mediaType == null) {
            mediaType = "";
        }
        if (!m0_2.g(mediaType, imageType) && !m0_2.g(mediaType, videoType)) {
            result.a(buildResult$default(this, "notSupported", "Kuaishou only supports image or video sharing.", null, null, 12, null));
            return;
        }
        List<String> filePaths = (List) methodCall.a("filePaths");
        if (filePaths == null) {
            filePaths = h0_2.J();
        }
        Iterable<String> iterable = filePaths;
        ArrayList<String> validPaths = new ArrayList<>();
        for (String path : iterable) {
            if (!p0_2.O3(path)) {
                validPaths.add(path);
            }
        }
        if (validPaths.isEmpty()) {
            result.a(buildResult$default(this, "invalidMedia", "At least one media path is required.", null, null, 12, null));
            return;
        }
        if (m0_2.g(mediaType, videoType) && validPaths.size() > 1) {
            result.a(buildResult$default(this, "invalidMedia", "Kuaishou video sharing only supports one video.", null, null, 12, null));
            return;
        }
        ArrayList<Uri> uris;
        try {
            Iterable<String> pathIterable = validPaths;
            uris = new ArrayList<>(i0_2.d0(pathIterable, 10));
            Iterator<String> it = pathIterable.iterator();
            while (it.hasNext()) {
                uris.add(toGrantedUri(it.next(), packageName));
            }
        } catch (IllegalArgumentException e) {
            String message = e.getMessage();
            result.a(buildResult$default(this, "invalidMedia", message == null ? "Invalid media path." : message, null, null, 12, null));
            return;
        }
        String mimeType = m0_2.g(mediaType, imageType) ? "image/*" : m0_2.g(mediaType, videoType) ? "video/*" : "*/*";
        String shareText = buildShareText(methodCall);
        Intent intent = new Intent(uris.size() > 1 ? "android.intent.action.SEND_MULTIPLE" : "android.intent.action.SEND");
        intent.setType(mimeType);
        intent.setPackage(packageName);
        intent.addFlags(1);
        if (uris.size() > 1) {
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", new ArrayList<>(uris));
            intent.setClipData(ClipData.newUri(activity.getContentResolver(), "kuaishou_share", (Uri) r0_2.G2(uris)));
            Iterator it2 = ((Iterable) r0_2.g2(uris, 1)).iterator();
            while (it2.hasNext()) {
                Uri uri = (Uri) it2.next();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    clipData.addItem(new ClipData.Item(uri));
                }
            }
        } else {
            intent.putExtra("android.intent.extra.STREAM", (Parcelable) r0_2.G2(uris));
            intent.setClipData(ClipData.newUri(activity.getContentResolver(), "kuaishou_share", (Uri) r0_2.G2(uris)));
        }
        if (!p0_2.O3(shareText)) {
            intent.putExtra("android.intent.extra.TEXT", shareText);
            String rawSubject = (String) methodCall.a("title");
            String subject = rawSubject != null ? p0_2.b6(rawSubject).toString() : null;
            if (subject == null) {
                subject = "";
            }
            intent.putExtra("android.intent.extra.SUBJECT", p0_2.O3(subject) ? shareText : subject);
            String rawTitle = (String) methodCall.a("title");
            String title = rawTitle != null ? p0_2.b6(rawTitle).toString() : null;
            if (title == null) {
                title = "";
            }
            intent.putExtra("android.intent.extra.TITLE", !p0_2.O3(title) ? title : shareText);
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            result.a(buildResult$default(this, "notSupported", "Kuaishou does not support this share type.", null, null, 12, null));
            return;
        }
        try {
            activity.startActivity(intent);
            result.a(buildSuccess$default(this, null, 1, null));
        } catch (ActivityNotFoundException e) {
            result.a(buildResult$default(this, "notInstalled", "Kuaishou is not installed.", null, null, 12, null));
        } catch (Throwable e) {
            String message = e.getMessage();
            result.a(buildResult$default(this, "sdkError", message == null ? "Kuaishou share failed." : message, null, null, 12, null));
        }
    }

    public final Uri toGrantedUri(String rawPath, String targetPackage) {
        Uri uri;
        if (k0_2.H2(rawPath, "content://", true)) {
            uri = Uri.parse(rawPath);
        } else if (!k0_2.H2(rawPath, "file://", true)) {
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
            m0_2.S("applicationContext");
            context = null;
        }
        // Explicit read grant to the target package. It is issued per URI as well as through the
        // intent flag, so the receiver can still open the file if it hands the URI on internally.
        context.grantUriPermission(targetPackage, uri, 1);
        return uri;
    }

    /**
     * The authority is "<app package>.lovin_social_share.fileprovider". It must match the
     * FileProvider declared for this app, or getUriForFile throws IllegalArgumentException. The
     * same string is built separately in shareXhsImage, so change both together. A file outside
     * the provider's configured paths also throws here.
     */
    public final Uri getFileUri(File file) {
        Context context = this.applicationContext;
        if (context == null) {
            m0_2.S("applicationContext");
            context = null;
        }
        String authority = context.getPackageName() + ".lovin_social_share.fileprovider";
        Context context2 = this.applicationContext;
        if (context2 == null) {
            m0_2.S("applicationContext");
            context2 = null;
        }
        Uri uri = FileProvider.h(context2, authority, file);
        m0_2.o(uri, "getUriForFile(...)");
        return uri;
    }

    public final Map<String, Object> buildSuccess(String sessionId) {
        return n1_2.W(u1_2.a("code", "success"), u1_2.a("sessionId", sessionId));
    }

    public final Map<String, Object> buildUnsupportedResult() {
        return buildResult$default(this, "unsupportedPlatform", "This platform is not implemented yet.", null, null, 12, null);
    }

    /**
     * Bit masks select defaulted arguments: 4 clears rawCode and 8 clears sessionId. Every caller
     * passes 12 (4 | 8), so both end up null. The keys "rawCode" and "sessionId" are still present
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
     * Mask bit 1 clears sessionId. Callers pass 1, so success maps always carry "code" = "success"
     * and a null "sessionId".
     */
    public static Map buildSuccess$default(SocialSharePlugin socialSharePlugin, String sessionId, int mask, Object marker) {
        if ((mask & 1) != 0) {
            sessionId = null;
        }
        return socialSharePlugin.buildSuccess(sessionId);
    }

    @Override // sl.a_2
    public void onAttachedToActivity(@ls.l_2 sl.c_2 binding) {
        m0_2.p(binding, "binding");
        this.activity = binding.i();
    }

    @Override // rl.a_2
    public void onAttachedToEngine(@ls.l_2 rl.a_2.b_2 binding) {
        m0_2.p(binding, "binding");
        this.applicationContext = binding.a();
        l_2 methodChannel = new l_2(binding.b(), channelName);
        this.channel = methodChannel;
        methodChannel.f(this);
    }

    @Override // sl.a_2
    public void onDetachedFromActivity() {
        this.activity = null;
    }

    /**
     * The activity is cleared during configuration changes. Share calls made before reattachment
     * get "Activity is not attached."
     */
    @Override // sl.a_2
    public void onDetachedFromActivityForConfigChanges() {
        this.activity = null;
    }

    /**
     * Removes this plugin as the channel's handler so the engine no longer routes calls to it.
     */
    @Override // rl.a_2
    public void onDetachedFromEngine(@ls.l_2 rl.a_2.b_2 binding) {
        m0_2.p(binding, "binding");
        l_2 methodChannel = this.channel;
        if (methodChannel == null) {
            m0_2.S("channel");
            methodChannel = null;
        }
        methodChannel.f(null);
    }

    /**
     * Each handled method answers the result exactly once and returns. Unknown method names and a
     * null name fall through to result.c().
     */
    @Override // am.l_2.c_2
    public void onMethodCall(@ls.l_2 k_2 call, @ls.l_2 l_2.d_2 result) {
        m0_2.p(call, "call");
        m0_2.p(result, "result");
        String method = call.a;
        if (method != null) {
            switch (method) {
                case "sdkVersion":
                    result.a(sdkVersion(readPlatform(call)));
                    return;
                case "configure":
                    configure(call, result);
                    return;
                case "shareXhsImage":
                    shareXhsImage(call, result);
                    return;
                case "isShareSupported":
                    result.a(Boolean.valueOf(isShareSupported(readPlatform(call))));
                    return;
                case "share":
                    shareToPlatform(call, result);
                    return;
                case "isInstalled":
                    result.a(Boolean.valueOf(isPlatformInstalled(readPlatform(call))));
                    return;
            }
        }
        result.c();
    }

    @Override // sl.a_2
    public void onReattachedToActivityForConfigChanges(@ls.l_2 sl.c_2 binding) {
        m0_2.p(binding, "binding");
        this.activity = binding.i();
    }

    /**
     * Unlike the other share paths, this method reports snake_case codes ("invalid_image",
     * "not_installed", "failed"). The caller has to recognise both styles.
     */
    public final void shareXhsImage(k_2 methodCall, l_2.d_2 result) {
        Activity activity = this.activity;
        if (activity == null) {
            result.a(buildResult$default(this, "sdkError", "Activity is not attached.", null, null, 12, null));
            return;
        }
        byte[] imageBytes = (byte[]) methodCall.a("imageBytes");
        // A null or zero-length byte array fails before decoding is attempted.
        if (imageBytes == null || imageBytes.length == 0) {
            result.a(buildResult$default(this, "invalid_image", "图片生成失败", null, null, 12, null));
            return;
        }
        String rawTitle = (String) methodCall.a("title");
        String title = rawTitle != null ? p0_2.b6(rawTitle).toString() : null;
        if (title == null) {
            title = "";
        }
        String shareText = buildShareText(methodCall);
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            // decodeByteArray returns null for bytes that are not a decodable image.
            if (bitmap == null) {
                result.a(buildResult$default(this, "invalid_image", "图片生成失败", null, null, 12, null));
                return;
            }
            Context context = this.applicationContext;
            if (context == null) {
                m0_2.S("applicationContext");
                context = null;
            }
            // The millisecond timestamp keeps repeated shares from overwriting a file the target
            // app may still be reading.
            File file = new File(context.getCacheDir(), "xhs_share_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            boolean compressed;
            try {
                // JPEG at quality 95, matching the "image/jpeg" type declared on the intent.
                compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
                if (!compressed) {
                    result.a(buildResult$default(this, "failed", "分享失败", null, null, 12, null));
                }
            } catch (Throwable e) {
                // Close the stream, keeping the original failure, then rethrow
                nn.b_2.a(fileOutputStream, e);
                throw e;
            }
            nn.b_2.a(fileOutputStream, null);
            // The result was already sent when compression failed. Returning only after the stream
            // is closed avoids leaking it on that path.
            if (!compressed) {
                return;
            }
            Context context2 = this.applicationContext;
            if (context2 == null) {
                m0_2.S("applicationContext");
                context2 = null;
            }
            Context context3 = this.applicationContext;
            if (context3 == null) {
                m0_2.S("applicationContext");
                context3 = null;
            }
            Uri uri = FileProvider.h(context2, context3.getPackageName() + ".lovin_social_share.fileprovider", file);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/jpeg");
            intent.putExtra("android.intent.extra.STREAM", uri);
            // Flag 3 is read plus write URI permission (1 | 2).
            intent.addFlags(3);
            intent.setClipData(ClipData.newUri(activity.getContentResolver(), "xhs_share", uri));
            if (!p0_2.O3(shareText)) {
                intent.putExtra("android.intent.extra.TEXT", shareText);
                intent.putExtra("android.intent.extra.SUBJECT", p0_2.O3(title) ? shareText : title);
                if (p0_2.O3(title)) {
                    title = shareText;
                }
                intent.putExtra("android.intent.extra.TITLE", title);
            }
            intent.setPackage("com.xingin.xhs");
            // Checked before the grant and launch, so a missing app is reported without starting
            // the chooser.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                result.a(buildResult$default(this, "not_installed", "分享失败，请检查是否安装小红书", null, null, 12, null));
                return;
            }
            // An explicit grant to the target package, in addition to the intent flags, which also
            // have to be set on the chooser wrapper at the next step.
            activity.grantUriPermission("com.xingin.xhs", uri, 3);
            Intent chooser = Intent.createChooser(intent, "分享到小红书");
            chooser.addFlags(3);
            activity.startActivity(chooser);
            result.a(buildSuccess$default(this, null, 1, null));
        } catch (ActivityNotFoundException e) {
            result.a(buildResult$default(this, "not_installed", "分享失败，请检查是否安装小红书", null, null, 12, null));
        } catch (Throwable e) {
            String message = e.getMessage();
            result.a(buildResult$default(this, "failed", message == null ? "分享失败" : message, null, null, 12, null));
        }
    }
}
