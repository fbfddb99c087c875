/*
 * Serves files to other apps through a content provider: it maps a content URI back to a path
 * under external storage and opens that path read-only. openFile builds the authority prefix from
 * the package name on first use. resolveDirectory turns the URI into a directory path, and
 * isInsideDirectory rejects any resolved file outside external storage. Requests with an empty URI
 * string or mode go to the FileProvider base class instead.
 */
package com.bc.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.bc.common.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CloverFileProvider extends FileProvider{

        private static String authorityPrefix;

        @Nullable
        @Override
        public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
            ParcelFileDescriptor pfd = null;
            if (!TextUtils.isEmpty(uri.toString()) && !TextUtils.isEmpty(mode)) {
                // Built lazily because getContext() is only usable once the provider is attached;
                // after the first success it is never rebuilt.
                if(authorityPrefix == null) {
                    Context context = getContext();
                    if(context != null) {
                        String packageName = context.getPackageName();
                        if (!TextUtils.isEmpty(packageName)) {
                            authorityPrefix = "content://" + packageName + ".provider.CloverFileProvider";
                        }
                    }
                }
                Logger.errorWithTag("CloverFileProvider", " open file " + uri + " mode " + mode );
                // Only the last path segment of the URI is kept as the file name and joined to the
                // resolved directory. For a URI ending in "/external_files/torch/apk/a.apk" the
                // name is "/a.apk".
                File file = new File(resolveDirectory(uri),
                        uri.getPath().substring(uri.getPath().lastIndexOf("/")));
                Logger.errorWithTag("CloverFileProvider", " file " + file.getAbsolutePath());
                // Canonical paths are compared, so a path that leaves the storage root through
                // ".." or a symlink returns null.
                if (!isInsideDirectory(Environment.getExternalStorageDirectory(), file)) {
                    Logger.errorWithTag("CloverFileProvider", " file outside storage " + file.getAbsolutePath());
                    return pfd;
                }
                // A missing file returns null instead of throwing FileNotFoundException.
                if (!file.exists()) {
                    return pfd;
                }
                // Whatever mode was requested, the descriptor is opened read-only.
                pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } else {
                Logger.errorWithTag("CloverFileProvider", " uri and mode exists null");
                pfd = super.openFile(uri, mode);
            }
            return pfd;
        }

    /**
     * A separator is appended to the base so that a sibling such as "/sdcard0x" does not pass as
     * being inside "/sdcard0". Any IOException while resolving paths counts as outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the directory part of the path a URI stands for, ending in "/". Under
     * authorityPrefix, a leading "/external_files" or "/externalCache" is replaced with the
     * storage path, and a bare "/name" goes under storage + "/torch/apk". For example, prefix +
     * "/a.apk" becomes storage + "/torch/apk/". Any other URI string is returned whole.
     */
    private String resolveDirectory(Uri uri) {
        String uriString = uri.toString();
        StringBuilder builder = new StringBuilder();
        if (uriString.startsWith(authorityPrefix)) {
            String relPath = uriString.substring(authorityPrefix.length());
            String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (relPath.startsWith("/external_files")) {
                relPath = relPath.replaceFirst("/external_files", storagePath);
            } else if (relPath.startsWith("/externalCache")) {
                relPath = relPath.replaceFirst("/externalCache", storagePath);
            } else if(relPath.lastIndexOf("/") == 0){
                relPath = storagePath + "/torch/apk" + relPath;
            }
            // Cutting after the last "/" drops the file name, which openFile appends again.
            builder.append(relPath.substring(0, relPath.lastIndexOf("/") + 1));
        } else {
            builder.append(uriString);
        }
        return builder.toString();
    }
    }
