/*
 * Part of the share stand-ins (ShareSDK and the community share SDKs, none served here): hands
 * a share to another app by an ACTION_SEND intent addressed to its package. Local images are
 * copied to the cache's "share" folder and go as content URIs of the app's FileProvider
 * (authority: package name + ".shareprovider"); remote ones go as links in the text.
 */
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ShareHandOff {
    private ShareHandOff() {
    }

    public static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Starts the share in pkg's app from the activity in front. Returns false, starting nothing,
     * when no activity is in front (the share is cancelled); throws when the app cannot take it.
     */
    public static boolean send(Activity from, String pkg, Map<String, String> extras, String title,
                               String text, List<String> images) {
        if (from == null || from.isFinishing()) {
            return false;
        }
        if (pkg == null) {
            throw new ActivityNotFoundException("no app for this platform");
        }
        StringBuilder body = new StringBuilder(text == null ? "" : text);
        ArrayList<Uri> streams = new ArrayList<>();
        for (String image : images) {
            if (image.startsWith("http://") || image.startsWith("https://")) {
                body.append(body.length() == 0 ? "" : "\n").append(image);
            } else {
                File file = new File(image.startsWith("file://") ? Uri.parse(image).getPath() : image);
                if (!file.isFile()) {
                    throw new IllegalArgumentException("no image at " + image);
                }
                streams.add(FileProvider.getUriForFile(from, from.getPackageName() + ".shareprovider", copy(from, file)));
            }
        }
        Intent intent = new Intent(streams.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setPackage(pkg);
        intent.setType(streams.isEmpty() ? "text/plain" : "image/*");
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (title != null && !title.isEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (streams.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
        } else if (streams.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        }
        if (extras != null) {
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (from.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new ActivityNotFoundException(pkg + " is not installed or takes no share");
        }
        from.startActivity(intent);
        return true;
    }

    private static File copy(Context context, File file) {
        File shared = new File(context.getCacheDir(), "share/" + file.getName());
        shared.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(shared)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return shared;
    }
}
