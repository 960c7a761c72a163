package com.galnenix.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files out of the app's assets.
 */
public class AssetUtils {
    /**
     * Only copy uses it; the static method takes its own context.
     */
    private final Context context;

    public AssetUtils(Context context) {
        this.context = context;
    }

    /**
     * Copies the asset file or folder src to the path dst; false when an asset could not be copied.
     */
    public static boolean copyAssetsToDst(Context context, String src, String dst) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(src);
            // An empty or missing listing is treated as a file. An empty asset folder also ends
            // here, fails to open and yields false.
            if (names == null || names.length == 0) {
                write(assets.open(src), new File(dst));
                return true;
            }
            boolean copied = true;
            for (String name : names) {
                // Keeps copying after a failure; the result is false if any file failed.
                copied &= copyAssetsToDst(context, src + "/" + name, dst + "/" + name);
            }
            return copied;
        } catch (IOException e) {
            Log.e("AssetUtils", "cannot copy asset " + src + ": " + e);
            return false;
        }
    }

    /**
     * Copies the asset file name into the files dir, under the same relative path.
     */
    public File copy(String name) throws IOException {
        // name may hold folders: "a/b.txt" goes to filesDir/a/b.txt.
        File dst = new File(context.getFilesDir(), name);
        write(context.getAssets().open(name), dst);
        return dst;
    }

    private static void write(InputStream in, File dst) throws IOException {
        // Creates missing parent folders; an existing file is overwritten.
        dst.getParentFile().mkdirs();
        // The asset stream is closed even when the output file cannot be opened.
        try (InputStream input = in; OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
