/*
 * Works out, once at construction, the storage locations the app uses. These are an internal tree
 * under the activity's files directory, the external app files directory, and an expansion file
 * path chosen by MasterActivity.isLicensed. The internal tree has a core folder and a temp folder
 * with two numbered subfolders, and the temp folder holds the sketch, shell script and hex files.
 * The path values are final and exposed through getters; only the current file name can change
 * later, via set_FILE_NAME.
 */
package com.fennorix.orange.racks;

import android.app.Activity;
import android.os.Environment;

import com.fennorix.orange.MasterActivity;

import java.io.File;

/**
 * This class contains the master paths used by the Application
 */
public class PathsRack {
    private final String _APP_BASE_PATH, _APP_CORE_PATH, _APP_CACHE_PATH, _APP_CACHE_1_PATH, _APP_CACHE_2_PATH,
            _APP_DATA_PATH, _APP_OBB_FILE, _APP_CODE_CACHE_FILE, _APP_COMPILE_SHELL, _APP_HEX_FILE;
    /**
     * Extensions include the leading dot, so appending one to a base name such as blink gives
     * blink.json.
     */
    private final String _APP_DEFAULT_EXTENSION = ".json";
    private final String _APP_PACKAGE_EXTENSION = ".lmf";
    /**
     * Null until set_FILE_NAME is called; the getter supplies no default.
     */
    private String _FILE_NAME = null;

    /**
     * Order matters: each derived path calls the getter of a field assigned just above it. Moving
     * a line ahead of its base would read null, and the concatenation would then produce a path
     * starting with "null".
     */
    public PathsRack(Activity mHomeActivity) {
        _APP_BASE_PATH = mHomeActivity.getFilesDir().getAbsolutePath();
        _APP_CORE_PATH = get_APP_BASE_PATH() + File.separator + "arduino";
        _APP_CACHE_PATH = get_APP_CORE_PATH() + File.separator + "tmp";
        // Example: with a files directory of /data/x/files, this gives
        // /data/x/files/arduino/tmp/_1.
        _APP_CACHE_1_PATH = get_APP_CORE_PATH() + File.separator + "tmp" + File.separator + "_1";
        _APP_CACHE_2_PATH = get_APP_CORE_PATH() + File.separator + "tmp" + File.separator + "_2";

        _APP_DATA_PATH = mHomeActivity.getExternalFilesDir(null).getPath();
        // The license flag is read only here, so a PathsRack built before the flag changes keeps
        // the earlier expansion path.
        if (MasterActivity.isLicensed) {
            _APP_OBB_FILE = Environment.getExternalStorageDirectory().getPath() +
                    "/Android/obb/com.fennorix.orange.pro/main.7.com.fennorix.orange.pro.obb";
        } else {
            _APP_OBB_FILE = Environment.getExternalStorageDirectory().getPath() +
                    "/Android/obb/com.fennorix.orange.lite/main.7.com.fennorix.orange.lite.obb";
        }
        _APP_CODE_CACHE_FILE = get_APP_CACHE_PATH() + File.separator + "tmp.ino";
        _APP_COMPILE_SHELL = get_APP_CACHE_PATH() + File.separator + "_290IO.sh";
        _APP_HEX_FILE = get_APP_CACHE_PATH() + File.separator + "tmp.hex";
    }

    public String get_APP_BASE_PATH() {
        return _APP_BASE_PATH;
    }

    public String get_APP_CORE_PATH() {
        return _APP_CORE_PATH;
    }

    public String get_APP_CACHE_PATH() {
        return _APP_CACHE_PATH;
    }

    public String get_APP_CACHE_1_PATH() {
        return _APP_CACHE_1_PATH;
    }

    public String get_APP_CACHE_2_PATH() {
        return _APP_CACHE_2_PATH;
    }

    public String get_APP_DATA_PATH() {
        return _APP_DATA_PATH;
    }

    public String get_APP_OBB_FILE() {
        return _APP_OBB_FILE;
    }

    public String get_APP_HEX_FILE() {
        return _APP_HEX_FILE;
    }

    public String get_APP_CODE_CACHE_FILE() {
        return _APP_CODE_CACHE_FILE;
    }

    public String get_APP_COMPILE_SHELL() {
        return _APP_COMPILE_SHELL;
    }

    public String get_APP_DEFAULT_EXTENSION() {
        return _APP_DEFAULT_EXTENSION;
    }

    public String get_APP_PACKAGE_EXTENSION() {
        return _APP_PACKAGE_EXTENSION;
    }

    public String get_FILE_NAME() {
        return _FILE_NAME;
    }

    public void set_FILE_NAME(String _FILE_NAME) {
        this._FILE_NAME = _FILE_NAME;
    }
}
