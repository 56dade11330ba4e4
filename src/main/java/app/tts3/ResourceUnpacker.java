package app.tts3;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceUnpacker {

    /**
     * Appends the asset to the given stream without closing it. Only IOException is turned into
     * false; a RuntimeException from copyStream propagates to the caller.
     */
    private static boolean copyAssetToFile(Context context, String assetName, FileOutputStream outStream) {
        AssetManager assetMgr = context.getAssets();
        try {
            // Open the asset with the AssetManager
            InputStream assetStream = assetMgr.open(assetName);
            try {
                StreamUtils.copyStream(assetStream, outStream);
            } finally {
                assetStream.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copy the resource file 'resource.irf' from the application assets to the application files if the resource file
     * does not exist.
     *
     * @return true in case of any resource file exists in the application files
     */
    public static boolean ensureResourceFile(Context context) {
        // Only the file's existence is checked, not its size or content.
        if (context.getFileStreamPath("resource.irf").exists()) {
            return true;
        }

        if (!unpackResource(context, "resource.irf")) {
            return false;
        }
        return true;
    }

    /**
     * Same as ensureResourceFile but for resource2.irf. The content comes from the same asset
     * parts.
     */
    public static boolean ensureResourceFile2(Context context) {
        if (context.getFileStreamPath("resource2.irf").exists()) {
            return true;
        }

        if (!unpackResource(context, "resource2.irf")) {
            return false;
        }
        return true;
    }

    /**
     * Parts are appended in order to one stream, so their numbering decides the byte order of the
     * result.
     */
    private static boolean unpackResource(Context context, String resFileName) {
        // The target file
        File targetFile = context.getFileStreamPath(resFileName);
        if (targetFile.exists()) {
            return true;
        }
        FileOutputStream target = null;
        boolean complete = false;
        try {
            target = context.openFileOutput(resFileName,
                    Context.MODE_PRIVATE);
            // The target is assembled from the asset parts resource.irf.001 to resource.irf.008
            for (int i = 1; i < 9; i++) {
                if (!copyAssetToFile(context, "resource.irf.00" + i, target)) {
                    return false;
                }
            }
            target.close();
            complete = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (!complete) {
                if (target != null) {
                    try {
                        target.close();
                    } catch (IOException ignored) {
                    }
                }
                targetFile.delete();
            }
        }
    }
}
