package com.fennorix.orange;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.fennorix.orange.managers.ComponentManager;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saving and saving as, and browsing projects.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectFilesJobsTest extends WorkspaceSteps {

    /** Empty project and empty name refused with their messages; menu save and drawer save-as write packages. */
    @Test
    public void saveAndSaveAs() throws Exception {
        openWorkspace(0);
        menu(R.id.save_config);
        assertTrue(Host.dialogText().contains(master.getString(R.string.save_empty_file)));

        addComponent("LED", "D9");
        menu(R.id.save_config);
        nameProject("");
        waitFor(() -> screen().contains(master.getString(R.string.save_filename_empty)));
        assertNotNull(dialogWith(R.id.new_filename));
        assertEquals(0, master.getExternalFilesDir(null).list().length);

        saveAs("blink");
        try (ZipFile zip = new ZipFile(saved("blink"))) {
            assertEquals("0", new String(zip.getInputStream(zip.getEntry("/blink/cfg.lmcfg")).readAllBytes()));
            assertTrue(zip.stream().anyMatch(entry -> entry.getName().startsWith("/blink/_1/LED_")));
            String sketch = new String(zip.getInputStream(zip.getEntry("/blink/blink.ino")).readAllBytes());
            assertTrue(sketch.matches("(?s).*int (led\\d+) = 9;.*pinMode\\(\\1,OUTPUT\\);.*"));
        }
        nav(R.id.drawer_saveAs);
        saveAs("blink copy");
        assertArrayEquals(new String[]{"blink copy.lmf", "blink.lmf"},
                Arrays.stream(master.getExternalFilesDir(null).list()).sorted().toArray());
    }

    /**
     * Three saved projects listed; part and whole title found, another not; delete asks; open fills a fresh
     * workspace, and what is added to it is saved with it. Delete and build tapped mid-scroll take the
     * first card on screen. Yes to saving unnamed work before opening saves it, and opens nothing over it.
     */
    @Test
    public void browseSearchDeleteAndOpen() throws Exception {
        // Component ids count from 0 in each process.
        ReflectionHelpers.setStaticField(ComponentManager.class, "mUniqueIdCounter", 0);
        openWorkspace(3);
        addComponent("LED", "D9");
        menu(R.id.save_config);
        saveAs("alpha");
        nav(R.id.drawer_saveAs);
        saveAs("beta");
        nav(R.id.drawer_saveAs);
        saveAs("gamma");
        workspace.pause().stop().destroy();

        ReflectionHelpers.setStaticField(ComponentManager.class, "mUniqueIdCounter", 0);
        openWorkspace(0);
        nav(R.id.drawer_open);
        Intent browse = shadowOf(master).getNextStartedActivity();
        workspace.pause().stop();
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class, browse).setup();
        later();
        RecyclerView cards = browser.get().findViewById(R.id.browser_swipeView);
        assertEquals(3, cards.getAdapter().getItemCount());
        EditText query = browser.get().findViewById(R.id.browser_search_query);
        query.setText("alph");
        assertEquals("alpha", shownCard(cards));
        query.setText("delta");
        waitFor(() -> Host.screenText(browser.get().getWindow().getDecorView())
                .contains(browser.get().getString(R.string.file_not_found)));
        query.setText("BETA");
        browser.get().findViewById(R.id.browser_search).performClick();
        assertEquals("beta", shownCard(cards));

        cards.scrollBy(cards.getWidth() / 4, 0);
        browser.get().findViewById(R.id.browser_delete).performClick();
        idle();
        assertTrue(Host.dialogText().contains(browser.get().getString(R.string.confirm_delete_msg)));
        ((AlertDialog) dialogWith(android.R.id.button1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("alpha", shownCard(cards));
        assertFalse(saved("beta").exists());
        assertTrue(saved("alpha").exists());
        // One scroll listener, however often the list scrolled and was reloaded.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(cards, "mScrollListeners")).size());

        cards.scrollBy(cards.getWidth() / 4, 0);
        browser.get().findViewById(R.id.browser_build).performClick();
        waitFor(() -> browser.get().isFinishing());
        browser.pause().stop().destroy();
        workspace.restart().resume();
        later();
        assertEquals(master.getString(R.string.board_type) + "Nano328", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.screenText(master.findViewById(R.id.drop_zone_gridView)).contains("LED\nOutput\n[D9]\n"));

        // A component added to the opened project is saved beside the loaded one.
        addComponent("LED", "D10");
        Crouton.cancelAllCroutons();
        menu(R.id.save_config);
        waitFor(() -> screen().contains(master.getString(R.string.save_success)));
        try (ZipFile zip = new ZipFile(saved("alpha"))) {
            assertEquals(2, zip.stream().filter(entry -> entry.getName().startsWith("/alpha/_1/LED_")).count());
        }

        // Yes for unsaved work that has no name yet saves that work under the name given.
        workspace.pause().stop().destroy();
        openWorkspace(0);
        addComponent("LED", "D13");
        toLogicScreen();
        addCard(R.id.dropped_components_linearLayout, "LED", d -> d.findViewById(R.id.led_on).performClick());
        nav(R.id.drawer_open);
        ActivityController<BrowserActivity> unsaved = Robolectric.buildActivity(BrowserActivity.class, shadowOf(master).getNextStartedActivity()).setup();
        later();
        unsaved.get().findViewById(R.id.browser_build).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        nameProject("delta");
        waitFor(() -> unsaved.get().isFinishing() && saved("delta").exists());
        try (ZipFile zip = new ZipFile(saved("delta"))) {
            assertTrue(new String(zip.getInputStream(zip.getEntry("/delta/delta.ino")).readAllBytes()).contains(" = 13;"));
        }
    }

    /** The title of the card on screen, once a scroll has settled. */
    static String shownCard(RecyclerView cards) {
        for (int i = 0; i < 20; i++)
            later();
        return Host.screenText(cards).split("\n")[0];
    }

    void nav(int item) {
        ((NavigationView) master.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }
}
