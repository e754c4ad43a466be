// Stand-in for the APK expansion zip library's reader: lists the entries of the zip archive at
// the given path. A file that is not a readable zip archive throws.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    private final ZipEntryRO[] entries;

    public ZipResourceFile(String zipFileName) throws IOException {
        ZipFile zipFile = new ZipFile(zipFileName);
        entries = new ZipEntryRO[zipFile.size()];
        zipFile.close();
        for (int i = 0; i < entries.length; i++)
            entries[i] = new ZipEntryRO(zipFileName);
    }

    public ZipEntryRO[] getAllEntries() {
        return entries;
    }

    public static final class ZipEntryRO {
        // The path of the archive that holds the entry.
        public final String mZipFileName;

        ZipEntryRO(String zipFileName) {
            mZipFileName = zipFileName;
        }
    }
}
