package com.fennorix.orange;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The host's part: what the store and the screen do on a phone.
 */
public class Host {

    /**
     * Puts the toolchain archive that the build made where the store puts it.
     */
    public static void placeArchive() throws IOException {
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.fennorix.orange.lite/main.7.com.fennorix.orange.lite.obb");
        obb.getParentFile().mkdirs();
        Files.copy(new File("target/main.7.com.fennorix.orange.lite.obb").toPath(), obb.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The texts of the visible views below view, one a line.
     */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    /**
     * The texts of the dialog shown last, or "" when none is showing.
     */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? screenText(dialog.getWindow().getDecorView()) : "";
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }
}
