/*
 * Extracts zip archives into a directory and packs a file or a folder tree into a new zip archive.
 * Extraction keeps static state shared by all callers: a count of extracted files, raised by each
 * file entry and reported to MasterActivity.updateProgressBar; a completion flag, set when that
 * count reaches max; and an error flag, set on any failure. Callers read these through the static
 * getters. Each entry path is checked to stay inside the output folder before anything is written.
 * Zipping reports success only through its boolean result.
 */
package com.fennorix.orange.managers;

import com.fennorix.orange.MasterActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ZipManager {

    /**
     * max is the file count at which extraction counts as complete; progress counts extracted file
     * entries across every unzip call, since nothing here resets it.
     */
    private static int max = 7421, progress = 0;
    /**
     * Both flags are only ever set to true in this class, so once set they stay set.
     */
    private static boolean zipError = false;
    private static boolean isComplete = false;

    public static int getMax() {
        return max;
    }

    public static int getProgress() {
        return progress;
    }

    public static boolean isZipError() {
        return zipError;
    }

    private static void setZipError(boolean zipError) {
        ZipManager.zipError = zipError;
    }

    public static boolean isComplete(){
        return isComplete;
    }

    /**
     * A failure outside an entry's data copy, such as an unreadable archive, a path outside
     * outputDir or a folder that can't be made, stops the loop and sets the error flag. A failure
     * while copying one entry's data is handled in unzipEntry, and the loop goes on to the next
     * entry.
     */
    public static void unzip(String archive, File outputDir) {
        try (ZipFile zipfile = new ZipFile(archive)) {
            for (Enumeration<? extends ZipEntry> e = zipfile.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                unzipEntry(zipfile, entry, outputDir);
            }
        } catch (Exception e) {
            setZipError(true);
        }
    }

    private static void unzipEntry(ZipFile zipfile, ZipEntry entry,
                                   File outputDir) throws IOException {

        // Directory entries only create folders and are not counted in progress.
        if (entry.isDirectory()) {
            createDirectory(resolveEntry(outputDir, entry.getName()));
            return;
        }

        File outputFile = resolveEntry(outputDir, entry.getName());
        // Parent folders are made here as well, since an archive may list a file before its folder
        // entry, or without one.
        if (!outputFile.getParentFile().exists()) {
            createDirectory(outputFile.getParentFile());
        }


        try (BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
             BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile))) {

            IOUtils.copy(inputStream, outputStream);
            // Counted only after the copy succeeds; isComplete turns true only when the count
            // equals max exactly, e.g. on the 7421st copied file.
            ZipManager.progress++;
            MasterActivity.updateProgressBar(progress);
            if(progress == max)
                isComplete = true;

        } catch (Exception e){
            setZipError(true);
        }
    }

    /**
     * Rejects names whose canonical path leaves outputDir. With outputDir /data/out, "../x"
     * resolves to /data/x and fails; adding the separator to the prefix also keeps a sibling such
     * as /data/outer from matching /data/out.
     */
    private static File resolveEntry(File outputDir, String name) throws IOException {
        File target = new File(outputDir, name);
        String base = outputDir.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String path = target.getCanonicalPath();
        if (!path.equals(base) && !path.startsWith(prefix))
            throw new IOException("Entry is outside of the target directory: " + name);
        return target;
    }

    /**
     * Throws an unchecked exception if mkdirs fails; during unzip it is caught there and sets the
     * error flag.
     */
    private static void createDirectory(File dir) {
        if (dir.exists())
            return;
        if (!dir.mkdirs())
            throw new RuntimeException("Can't create directory " + dir);
    }

    /**
     * Zips a folder tree recursively, or a single file named by its last path component, into
     * toLocation. Returns true only when everything was written without an exception; failures are
     * printed and yield false.
     */
    public static boolean zipFileAtPath(String sourcePath, String toLocation) {
        boolean result = false;

        final int BUFFER = 2048;

        File sourceFile = new File(sourcePath);
        // The streams are closed also when zipping fails part way.
        try (FileOutputStream dest = new FileOutputStream(toLocation);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest))) {
            BufferedInputStream origin;
            if (sourceFile.isDirectory()) {
                // The length of the parent path is cut off each file path, so entry names start at
                // the folder's own name: for source /a/b, the file /a/b/c.txt becomes the entry
                // "/b/c.txt", keeping the separator that follows /a.
                zipSubFolder(out, sourceFile, sourceFile.getParent().length());
            } else {
                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(sourcePath);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(getLastPathComponent(sourcePath));
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            out.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static void zipSubFolder(ZipOutputStream out, File folder,
                                    int basePathLength) throws IOException {

        final int BUFFER = 2048;

        // Only files become entries, so empty folders leave nothing in the archive.
        File[] fileList = folder.listFiles();
        BufferedInputStream origin;
        for (File file : fileList) {
            if (file.isDirectory()) {
                zipSubFolder(out, file, basePathLength);
            } else {
                byte data[] = new byte[BUFFER];
                String unmodifiedFilePath = file.getPath();
                String relativePath = unmodifiedFilePath
                        .substring(basePathLength);
                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(relativePath);
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
        }
    }

    /**
     * Splits on "/" and returns the last segment: "/x/y.txt" gives "y.txt", and because split
     * drops trailing empty strings, "a/b/" gives "b". The length check covers "/", which splits
     * into no segments and yields the empty string.
     */
    public static String getLastPathComponent(String filePath) {
        String[] segments = filePath.split("/");
        String lastPathComponent = "";
        if (segments.length > 0)
            lastPathComponent = segments[segments.length - 1];

        return lastPathComponent;
    }
}
