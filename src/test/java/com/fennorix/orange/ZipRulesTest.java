/*
 * Packs a project folder into an .lmf package and unpacks it again, checking that the folder name
 * and file contents survive. Checks that an entry whose name climbs out of the target folder is
 * not written and raises ZipManager's error flag, and that the saved-files scan lists only the
 * package whose entries stay inside. A blink project saved through the menu must parse back to the
 * same board, title, pin use, cards and sketch. The last two tests drive the real screens through
 * WorkspaceSteps, so they work on MasterActivity's statics and its external files folder.
 */
package com.fennorix.orange;

import com.fennorix.orange.managers.DragListManager;
import com.fennorix.orange.managers.FileManager;
import com.fennorix.orange.managers.ZipManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

/**
 * The rules under saving, browsing and compiling: ZipManager's package round trip and refusal
 * of entries that leave the folder, FileManager skipping such packages, and a saved project parsed
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipRulesTest extends WorkspaceSteps {

    /**
     * A fresh folder for each test, so packages and unpacked trees from one test are never seen by
     * the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void packageRoundTrip() throws Exception {
        File project = new File(tmp.getRoot(), "saves/robot");
        write(new File(project, "cfg.lmcfg"), "5");
        // The card file sits one folder down, so the round trip covers nested folders as well as
        // the top level.
        write(new File(project, "_2/Delay_1.json"), "{\"mTitle\":\"Delay\"}");
        // The package lies beside the folder it packs: saves/robot.lmf next to saves/robot.
        File pkg = new File(tmp.getRoot(), "saves/robot.lmf");
        assertTrue(ZipManager.zipFileAtPath(project.getPath(), pkg.getPath()));

        File out = tmp.newFolder("out");
        ZipManager.unzip(pkg.getPath(), out);
        // Unpacking recreates the project's own folder under out, as robot/cfg.lmcfg, rather than
        // putting its files straight into out.
        assertEquals("5", read(new File(out, "robot/cfg.lmcfg")));
        assertEquals("{\"mTitle\":\"Delay\"}", read(new File(out, "robot/_2/Delay_1.json")));
    }

    @Test
    public void entriesThatLeaveTheFolderAreRefused() throws Exception {
        File saves = tmp.newFolder("saves");
        // The only entry names ../saves2, a sibling of saves, so unzipping into saves must not
        // create tmp/saves2/cfg.lmcfg.
        ZipManager.unzip(zip(new File(tmp.getRoot(), "evil.lmf"), "../saves2/cfg.lmcfg").getPath(), saves);
        assertFalse(new File(tmp.getRoot(), "saves2/cfg.lmcfg").exists());
        assertTrue(ZipManager.isZipError());

        // In the browser's scan a package with such an entry is skipped whole; the others are listed.
        openWorkspace(0);
        // The scan reads packages from the app's external files folder, the same folder saveAs
        // writes to.
        File data = master.getExternalFilesDir(null);
        File good = new File(data, "good");
        write(new File(good, "cfg.lmcfg"), "0");
        ZipManager.zipFileAtPath(good.getPath(), new File(data, "good.lmf").getPath());
        // The source folder is removed so only its package is left for the scan to find.
        deleteTree(good);
        // One entry stays inside its own folder and one climbs out beside the files folder;
        // neither evil nor escaped may appear.
        zip(new File(data, "evil.lmf"), "evil/cfg.lmcfg", "../escaped/cfg.lmcfg");

        MasterActivity.fileManager.runSavedFilesCop(null);
        // Only good is listed, so evil.lmf was dropped whole and not just its bad entry.
        assertEquals(1, MasterActivity.fileManager.getBrowserList().size());
        assertTrue(MasterActivity.fileManager.getBrowserList().get(0).containsKey("good"));
        assertFalse(new File(data, "evil").exists());
        assertFalse(new File(data.getParentFile(), "escaped").exists());
    }

    @Test
    public void saveThenParse() throws Exception {
        // The board picked here is the one the parse must report later, although the second
        // openWorkspace picks board 0.
        openWorkspace(3);
        addComponent("LED", "D9");
        toLogicScreen();
        addBlinkCards();
        // Taken before saving, to compare with the cards the parsed project rebuilds.
        List<String> cards = conditions();
        menu(R.id.save_code);
        saveAs("blink");
        String sketch = MasterActivity.codeManager.codeStitcher();
        // The first workspace is torn down before the second opens, as when the app starts again.
        workspace.pause().stop().destroy();

        openWorkspace(0);
        FileManager files = MasterActivity.fileManager;
        files.runSavedFilesCop(null);
        assertTrue(files.parseRawFile(files.getBrowserList().get(0)));
        LogicFragment.sortGrabCaseAndBracket(master);
        assertEquals("nano328", MasterActivity.makeBoard);
        assertEquals("blink", MasterActivity.title);
        // D9 was taken by the LED and must be marked used again after parsing.
        assertFalse(MasterActivity.portManager.getFreePorts().contains("D9"));
        assertEquals(cards, conditions());
        // The code is rebuilt from the parsed cards, so an equal sketch shows nothing was lost in
        // the file.
        MasterActivity.codeManager.buildLogic(MasterActivity.globalComponents);
        assertEquals(sketch, MasterActivity.codeManager.codeStitcher());
    }

    /**
     * Each card as "title: condition", so comparing the lists catches a change of order, title or
     * condition.
     */
    static List<String> conditions() {
        List<String> found = new ArrayList<>();
        for (DragListManager card : MasterActivity.globalComponents)
            found.add(card.getTitle() + ": " + card.getCondition());
        return found;
    }

    /**
     * Entry names are written exactly as given, .. segments included, and each entry holds the
     * single byte '0'.
     */
    static File zip(File archive, String... names) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write('0');
            }
        }
        return archive;
    }

    static void write(File file, String text) throws Exception {
        // Parents are created first, so nested paths such as _2/Delay_1.json can be written
        // directly.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * Deletes depth first, because File.delete fails on a folder that still has children; a plain
     * file lists as null and is deleted directly.
     */
    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        file.delete();
    }
}
