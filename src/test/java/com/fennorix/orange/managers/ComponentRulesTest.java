/*
 * Checks, under Robolectric, the pin and board bookkeeping in MasterActivity's static PortManager
 * and the project cache kept by its FileManager. Before each test the setup builds a
 * MasterActivity, so the statics the tests read are filled in. The board test walks every board
 * index through MasterActivity.setBoards and reads the free pin list each one leaves. The pin test
 * plays PortManager's buffer of pending picks against committed picks. The cache test saves two
 * dropped components and one logic card, clears both lists, reads them back and compares.
 */
package com.fennorix.orange.managers;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.fennorix.orange.MasterActivity;
import com.fennorix.orange.racks.ComponentsRack;
import com.fennorix.orange.racks.LogicsRack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the board, component and restore jobs: boards and their pins, taking and
 * releasing pins, and the project cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentRulesTest {

    /**
     * The Uno's free list after setBoards(0) is the placeholder, A0 to A5 and D0 to D13, 1 + 6 +
     * 14 = 21 entries, with D2 ahead of D10 as the natural order requires.
     */
    private static final List<String> UNO = Arrays.asList("--Select Pin--", "A0", "A1", "A2", "A3", "A4", "A5",
            "D0", "D1", "D2", "D3", "D4", "D5", "D6", "D7", "D8", "D9", "D10", "D11", "D12", "D13");

    /** The workspace as LoginActivity starts it, on an app already set up. */
    @Before
    public void workspace() {
        Application app = RuntimeEnvironment.getApplication();
        // Created ahead of the activity; mkdirs leaves an existing folder alone, and its result is
        // ignored.
        new File(app.getFilesDir(), "arduino/tmp").mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // openFile is false and uri is null, so the intent names no file to open.
        Intent login = new Intent(app, MasterActivity.class).putExtra("openFile", false).putExtra("uri", (String) null);
        Robolectric.buildActivity(MasterActivity.class, login).setup();
    }

    /**
     * Rows are checked by position: setBoards(i) gets the row's index, so the row order must match
     * MasterActivity.boards.
     */
    @Test
    public void eachBoardHasItsLabelTargetsAndPins() {
        // label in the drawer, make target, upload target, highest digital and analog pin
        String[][] boards = {
                {"Uno", "atmega328", "ARDUINO_UNO", "13", "5"},
                {"Duemilanove328/atmega328", "atmega328", "ARDUINO_DUEMILANOVE_328", "13", "5"},
                {"Duemilanove168/atmega168", "diecimila", "ARDUINO_DUEMILANOVE_168", "13", "5"},
                {"Nano328", "nano328", "ARDUINO_NANO_328", "21", "7"},
                {"Nano168", "nano", "ARDUINO_NANO_168", "21", "7"},
                {"Mega2560", "mega2560", "ARDUINO_MEGA_2560_ADK", "53", "15"},
                {"Mega1280", "mega", "ARDUINO_MEGA_1280", "53", "15"},
                {"Mini328", "mini328", "ARDUINO_MINI_328", "13", "7"},
                {"Mini168", "mini", "ARDUINO_MINI_168", "13", "7"}};
        for (int i = 0; i < boards.length; i++) {
            MasterActivity.setBoards(i);
            assertEquals(boards[i][0], MasterActivity.boards[i]);
            assertEquals(boards[i][1], MasterActivity.makeBoard);
            assertEquals(boards[i][2], MasterActivity.physicaloidBoard.name());
            List<String> free = MasterActivity.portManager.getFreePorts();
            int digital = Integer.parseInt(boards[i][3]), analog = Integer.parseInt(boards[i][4]);
            // Pins D0 to Dn and A0 to Am plus the placeholder give n + m + 3 entries; for the Uno,
            // 13 + 5 + 3 = 21. The board label is the failure message.
            assertEquals(boards[i][0], digital + analog + 3, free.size());
            // Only the highest pin of each kind is probed; the count above covers the rest.
            assertTrue(boards[i][0], free.contains("D" + digital) && free.contains("A" + analog));
        }
        // A new board choice frees the pins taken on the one before.
        MasterActivity.portManager.usePort("D13", true);
        // Choosing board 0 again must hand back the full Uno list, D13 included.
        MasterActivity.setBoards(0);
        assertEquals(UNO, MasterActivity.portManager.getFreePorts());
    }

    @Test
    public void pinsAreTakenReleasedAndKeptInNaturalOrder() {
        MasterActivity.setBoards(0);
        PortManager pins = MasterActivity.portManager;
        assertEquals(UNO, pins.getFreePorts());

        // Picked in the configurator, then the configurator is left.
        pins.usePort("D2");
        // The placeholder pick adds nothing, so the buffer holds just D2.
        pins.usePort("--Select Pin--");
        assertArrayEquals(new String[]{"D2"}, pins.getportBuffer());
        // A buffered pin is already off the free list.
        assertFalse(pins.getFreePorts().contains("D2"));
        // With no argument, releasePort returns the buffered pins to the list.
        pins.releasePort();
        assertEquals(UNO, pins.getFreePorts());

        // Added with a component: busy, and no second component can take it.
        pins.usePort("D10");
        // The two-argument call commits the pin and empties the buffer.
        pins.usePort("D10", true);
        assertEquals(0, pins.getportBuffer().length);
        // A second pick of a committed pin is not buffered.
        pins.usePort("D10");
        assertEquals(0, pins.getportBuffer().length);
        assertFalse(pins.getFreePorts().contains("D10"));

        // Releasing a pin that is free changes nothing; deleting the component frees its pin.
        pins.releasePort("D5");
        pins.releasePort("D5", true);
        // Releasing an already free pin, in either form, must not add a second D5.
        assertEquals(1, Collections.frequency(pins.getFreePorts(), "D5"));
        pins.releasePort("D10", true);
        assertEquals(UNO, pins.getFreePorts());
    }

    @Test
    public void theCacheGivesBackComponentsAndCards() {
        // Index 0 of each rack is the LED component and the Delay card, as the title checks below
        // expect.
        ComponentManager led = new ComponentsRack().getComponents().get(0);
        led.setPorts(new String[]{"D13"});
        // The test expects one entry on D13 and one on D12 back, so the first entry must keep its
        // port after led is changed.
        MasterActivity.droppedComponentsList.add(new ComponentManager(led));
        led.setPorts(new String[]{"D12"});
        MasterActivity.droppedComponentsList.add(new ComponentManager(led));
        LogicManager delay = new LogicsRack().getLogics().get(0);
        delay.setCondition("1000 ms");
        delay.setConfiguration("delay(1000);\n");
        MasterActivity.globalComponents.add(new DragListManager(delay));
        assertTrue(MasterActivity.fileManager.saveCache(true));

        MasterActivity.droppedComponentsList.clear();
        MasterActivity.globalComponents.clear();
        // The cache is read with both flag values before either list is checked.
        MasterActivity.fileManager.readFromCache(false);
        MasterActivity.fileManager.readFromCache(true);

        List<String> ports = new ArrayList<>();
        for (ComponentManager component : MasterActivity.droppedComponentsList) {
            assertEquals("LED", component.getTitle());
            ports.add(component.getAssignedPorts()[0]);
        }
        // Compared as sets, so the order the cache gives them back in does not matter; the size
        // check below catches a pin read twice.
        assertEquals(new HashSet<>(Arrays.asList("D13", "D12")), new HashSet<>(ports));
        assertEquals(2, ports.size());
        assertEquals(1, MasterActivity.globalComponents.size());
        assertEquals("Delay", MasterActivity.globalComponents.get(0).getTitle());
        assertEquals("1000 ms", MasterActivity.globalComponents.get(0).getCondition());
        assertEquals("delay(1000);\n", MasterActivity.globalComponents.get(0).getConfiguration());
        // After reading the cache back, the saved state is expected to be false.
        assertFalse(MasterActivity.fileManager.getSavedState());
    }
}
