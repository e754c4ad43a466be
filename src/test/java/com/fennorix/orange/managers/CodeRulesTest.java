/*
 * Drives CodeManager, the bracket and case engines, VariablesRack and ControlPanelManager without
 * the workspace screens, by filling MasterActivity's static lists by hand. setUp gives every test
 * empty component and card lists, a new rack and a new CodeManager, because these statics live on
 * from one test to the next. part builds components and card builds cards from raw code lines.
 * body cuts the header comment off codeStitcher's output before it is compared. show builds a
 * card's configurator into a plain Activity, and its result is read back from the configuration
 * text.
 */
package com.fennorix.orange.managers;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennorix.orange.LogicFragment;
import com.fennorix.orange.MasterActivity;
import com.fennorix.orange.R;
import com.fennorix.orange.racks.VariablesRack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under logic cards and showing the code: the sketch CodeManager writes, the balance
 * engines, what the variables rack and the value builder take, and the code of configured cards.
 */
@RunWith(RobolectricTestRunner.class)
public class CodeRulesTest {

    @Before
    public void setUp() {
        // codeStitcher and both engines take no arguments and read these statics, so each test
        // must start them empty.
        MasterActivity.droppedComponentsList = new ArrayList<>();
        MasterActivity.globalComponents = new ArrayList<>();
        MasterActivity.varRack = new VariablesRack();
        MasterActivity.codeManager = new CodeManager();
        // Set here and cleared in tearDown so only this class runs with it; the spinner steps
        // below idle the looper after setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // isLicensed is static as well; the balance test sets it, so it is reset to false for the
        // tests after it.
        MasterActivity.isLicensed = false;
    }

    @Test
    public void sketchDeclaresAndSetsUpEachComponentTypeOnItsPins() {
        // D22 and A8 exist on the Mega boards only.
        part("LED", "Output", "D22");
        part("IR Sensor", "Input", "A8");
        part("Mobilizer", "Output", "D2", "D3", "D4", "D5");
        part("LCD", "Output", "D7", "D8", "D9", "D10", "D11", "D12");
        part("Generic Port", "Input", "A0");
        // Each type gets its own prefix and counter: led0, eye0A, mobilizer0A to mobilizer0D,
        // lcd0A to lcd0F, gen0. Digital pins lose their D (D22 becomes 22) while analog pins keep
        // A8 and A0. The LCD brings its include and its object line with it, and its setup line is
        // lcd0.begin(16,2) instead of pinMode.
        assertEquals("int led0 = 22;\nint eye0A = A8;\n"
                + "int mobilizer0A = 2;\nint mobilizer0B = 3;\nint mobilizer0C = 4;\nint mobilizer0D = 5;\n"
                + "#include<LiquidCrystal.h>\n"
                + "int lcd0A = 7;\nint lcd0B = 8;\nint lcd0C = 9;\nint lcd0D = 10;\nint lcd0E = 11;\nint lcd0F = 12;\n"
                + "LiquidCrystal lcd0(lcd0A, lcd0B, lcd0C, lcd0D, lcd0E, lcd0F);\n"
                + "int gen0 = A0;\n\n"
                + "void setup(){\n\tpinMode(led0,OUTPUT);\n\tpinMode(eye0A,INPUT);\n"
                + "\tpinMode(mobilizer0A,OUTPUT);\n\tpinMode(mobilizer0B,OUTPUT);\n\tpinMode(mobilizer0C,OUTPUT);\n\tpinMode(mobilizer0D,OUTPUT);\n"
                + "\tlcd0.begin(16,2);\n\tpinMode(gen0,INPUT);\n}\n\n"
                + "void loop(){\n}\n", body(MasterActivity.codeManager.codeStitcher()));
        // After stitching, the LED's first verbal port holds its generated name.
        assertEquals("led0", MasterActivity.droppedComponentsList.get(0).getAssignedVerbalPorts()[0]);
    }

    @Test
    public void sketchJoinsVariablesSerialLinesAndIndentsBlocks() {
        part("LED", "Output", "D13");
        MasterActivity.varRack.getIList().add(new VariableManager(MasterActivity.TYPE_INT, "count", "5", 0, true, true));
        MasterActivity.varRack.getLList().add(new VariableManager(MasterActivity.TYPE_LONG, "start", "millis()", 1, true, true));
        // In the expected text the float, whose fourth argument is false, is not declared, and the
        // long with the value millis() is declared without it, as long start;.
        MasterActivity.varRack.getFList().add(new VariableManager(MasterActivity.TYPE_FLOAT, "local", "1.5", 2, false, true));
        // Five one-line cards; the expected loop has one more tab for each open brace, and the
        // else line drops back a level before it opens a new block.
        for (String code : new String[]{"if (Serial) {\n", "delay(500);\n", "} else {\n", "digitalWrite(led0, LOW);\n", "}\n"})
            MasterActivity.globalComponents.add(card("Card", code));
        CodeManager code = MasterActivity.codeManager;
        // begin is passed without a newline and timeout with one, yet each comes out as its own
        // line in setup.
        code.addSerialBegin("Serial.begin(9600);");
        code.addSerialTimeOut("Serial.setTimeout(2000);\n");
        assertEquals("int led0 = 13;\nint count = 5;\nlong start;\n\n"
                + "void setup(){\n\tpinMode(led0,OUTPUT);\n\tSerial.begin(9600);\n\tSerial.setTimeout(2000);\n}\n\n"
                + "void loop(){\n\tif (Serial) {\n\t\tdelay(500);\n\t} else {\n\t\tdigitalWrite(led0, LOW);\n\t}\n}\n",
                body(code.codeStitcher()));
        // With both removed, no Serial call is left anywhere in the sketch, setup included.
        code.removeSerialBegin();
        code.removeSerialTimeOut();
        assertFalse(code.codeStitcher().contains("Serial."));
    }

    @Test
    public void balanceEnginesFindOrphanAndOpenCards() {
        // Balance is checked only when licensed; the last two asserts show the unlicensed case.
        MasterActivity.isLicensed = true;
        assertEquals("[true, true, true, true]", brackets("if (x){\n", "delay(1);\n", "} else {\n", "}\n"));
        // Flags are per card: the leading } has nothing to close and is false, while the if and
        // its } pair up.
        assertEquals("[false, true, true]", brackets("}\n", "if (x){\n", "}\n"));
        // An if that is never closed is false; the card before it stays true.
        assertEquals("[true, false]", brackets("delay(1);\n", "if (x){\n"));
        assertEquals("[true, true, true, true]", cases("switch (x){\n", "case 1:\n", "break;\n", "}\n"));
        // A case outside any switch, like a break alone below, is unbalanced.
        assertEquals("[false]", cases("case 2:\n"));
        assertEquals("[false]", cases("break;\n"));
        // A case or brace that one run left open colors nothing in the next run.
        CaseManager caseEngine = new CaseManager();
        BracketManager bracketEngine = new BracketManager();
        // The first run leaves the switch and its case open; the second sees only a delay card,
        // which must stay white for both engines.
        cards("switch (x){\n", "case 1:\n");
        caseEngine.runCaseEngine();
        bracketEngine.runBracketEngine();
        cards("delay(1);\n");
        caseEngine.runCaseEngine();
        assertEquals(Color.WHITE, MasterActivity.globalComponents.get(0).getmIndicatorColor());
        bracketEngine.runBracketEngine();
        assertEquals(Color.WHITE, MasterActivity.globalComponents.get(0).getmIndicatorColor());
        // The unlicensed edition does not check balance.
        MasterActivity.isLicensed = false;
        // Unlicensed, even a lone } or a lone break counts as balanced.
        assertEquals("[true]", brackets("}\n"));
        assertEquals("[true]", cases("break;\n"));
    }

    @Test
    public void variablesRackTakesNamedVariablesAndHandsChildrenToTheirParent() {
        VariablesRack rack = new VariablesRack();
        dump(rack, MasterActivity.TYPE_INT, "", true);
        dump(rack, MasterActivity.TYPE_INT, "count", true);
        dump(rack, MasterActivity.TYPE_INT, "count", true);
        dump(rack, MasterActivity.TYPE_INT, "Count", true);
        dump(rack, MasterActivity.TYPE_STRING, "count", true);
        dump(rack, 9, "lost", true);
        dump(rack, MasterActivity.TYPE_INT, "COUNT", false);
        dump(rack, MasterActivity.TYPE_INT, "ghost", false);
        // Every dump leaves the buffer empty, whether or not the variable was kept.
        assertNull(rack.getBufferVariable());
        // Eight dumps keep three parents: int count and Count, so names that differ only by case
        // are both kept, and String count, which lives in its own list; the empty name and type 9
        // add nothing.
        assertEquals(2, rack.getIList().size());
        assertEquals(1, rack.getSList().size());
        assertEquals(3, rack.getVariablesList().size());
        // The first int parent ends with exactly one child from the dumps after it; ghost adds no
        // parent.
        assertEquals(1, rack.getIList().get(0).getChildCount());

        VariablesRack restored = new VariablesRack();
        LogicManager logic = new LogicManager("Int", "Whole Numbers", "Data Type", "0");
        logic.setVarManager(new VariableManager(MasterActivity.TYPE_INT, "n", "1", 0, false, true));
        ArrayList<DragListManager> cards = new ArrayList<>();
        cards.add(new DragListManager(logic));
        // grabVariables fills a new rack from the variable managers the cards carry, here one Int
        // card holding n.
        restored.grabVariables(cards);
        assertEquals("n", restored.getIList().get(0).getName());

        // Cards carried in a parcel, as the saved state is when the app is recreated, keep their
        // saved order and their variables.
        cards.add(card("Card", "delay(1);\n"));
        // Each card gets its list index before the list is written to the parcel.
        for (int i = 0; i < cards.size(); i++)
            cards.get(i).setPositionWhileSave(i);
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(cards);
        // The parcel must be rewound before it is read, or reading starts after the written data.
        parcel.setDataPosition(0);
        MasterActivity.globalComponents = parcel.createTypedArrayList(DragListManager.CREATOR);
        // Runs on the list read back from the parcel: the Card stays second and the static rack
        // gets n back from the Int card.
        LogicFragment.sortGrabCaseAndBracket(RuntimeEnvironment.application);
        assertEquals("Card", MasterActivity.globalComponents.get(1).getTitle());
        assertEquals("n", MasterActivity.varRack.getIList().get(0).getName());
    }

    @Test
    public void valueBuilderOffersOnlyWhatMayFollow() {
        ControlPanelManager panel = new ControlPanelManager();
        // A fresh Int value refuses a dot, a closing bracket and an operator, since nothing comes
        // before them yet.
        View view = show(panel, "Int", null);
        assertFalse(view.findViewById(R.id.num_btn_dot).isEnabled());
        assertFalse(view.findViewById(R.id.arith_btn_para_close).isEnabled());
        assertFalse(view.findViewById(R.id.arith_btn_plus).isEnabled());
        view.findViewById(R.id.num_btn_three).performClick();
        // After the digit 3 an opening bracket is refused and plus is offered.
        assertFalse(view.findViewById(R.id.arith_btn_para_open).isEnabled());
        assertTrue(view.findViewById(R.id.arith_btn_plus).isEnabled());
        view.findViewById(R.id.num_btn_dot).performClick();
        // A number that already has its dot refuses a second one.
        assertFalse(view.findViewById(R.id.num_btn_dot).isEnabled());
        for (int id : new int[]{R.id.num_btn_five, R.id.arith_btn_plus, R.id.arith_btn_sqrt})
            view.findViewById(id).performClick();
        ((EditText) view.findViewById(R.id.new_variable_name)).setText("x");
        // The screen shows 3.5+sqrt( with the bracket still open, so the panel is not complete
        // yet.
        assertEquals("3.5+sqrt(", text(view, R.id.variable_builder_screen));
        assertFalse(panel.isComplete());
        view.findViewById(R.id.num_btn_two).performClick();
        // After the 2, the configuration line closes the sqrt bracket and adds the type and name:
        // int x = 3.5+sqrt(2);.
        assertEquals("int x = 3.5+sqrt(2);\n", text(view, R.id.configuration));
        assertTrue(panel.isComplete());

        // A long press on delete clears the whole value.
        view.findViewById(R.id.clear_screen_btn).performLongClick();
        assertEquals("", text(view, R.id.variable_builder_screen));
        view.findViewById(R.id.num_btn_five).performClick();
        // After clearing, no bracket is open, so a closing bracket stays refused even after a
        // digit.
        assertFalse(view.findViewById(R.id.arith_btn_para_close).isEnabled());
    }

    @Test
    public void configuredCardsWriteTheirCodeAndIncompleteOnesAreRefused() {
        ControlPanelManager panel = new ControlPanelManager();
        View view = show(panel, "While", null);
        ((EditText) view.findViewById(R.id.cs_lhs_editText)).setText("x");
        ((Spinner) view.findViewById(R.id.cs_condition_spinner)).setSelection(3);
        // Idle so the spinner's selection reaches the panel before completeness is read.
        idle();
        // The right side is still empty, so the card is refused.
        assertFalse(panel.isComplete());
        ((EditText) view.findViewById(R.id.cs_rhs_editText)).setText("5");
        assertTrue(panel.isComplete());
        assertEquals("while (x<5){\n", text(view, R.id.configuration));

        view = show(panel, "For", null);
        ((EditText) view.findViewById(R.id.cs_for_from)).setText("0");
        ((EditText) view.findViewById(R.id.cs_for_upTo)).setText("10");
        String loop = text(view, R.id.configuration);
        // The loop variable's name is not fixed, so it is cut out: "for (int " is 9 characters
        // long, and the name ends at " = ".
        String var = loop.substring(9, loop.indexOf(" = "));
        // The upper bound is inclusive, written as <=10.
        assertEquals("for (int " + var + " = 0; " + var + " <=10; " + var + "++){\n", loop);
        // The loop variable joins the rack as an int when the card is added.
        MasterActivity.varRack.dumpBuffer();
        assertEquals(var, MasterActivity.varRack.getIList().get(0).getName());

        ComponentManager lcd = part("LCD", "Output", "D7", "D8", "D9", "D10", "D11", "D12");
        view = show(panel, "LCD", lcd);
        view.findViewById(R.id.lcd_autoScroll).performClick();
        // The LCD panel writes its call on the part's object name, lcd0.
        assertEquals("lcd0.autoscroll();\n", text(view, R.id.configuration));

        // A String's value stays quoted once when its name is edited afterwards.
        view = show(panel, "String", null);
        view.findViewById(R.id.new_variable).performClick();
        ((EditText) view.findViewById(R.id.new_variable_name)).setText("greet");
        ((EditText) view.findViewById(R.id.new_variable_value)).setText("hi");
        ((EditText) view.findViewById(R.id.new_variable_name)).setText("greeting");
        // The value typed before the rename keeps a single pair of quotes.
        assertEquals("String greeting = \"hi\";\n", text(view, R.id.configuration));

        // Else..If on an input component tests the state chosen last.
        part("IR Sensor", "Input", "A0").setVerbalPorts(new String[]{"eye0A"});
        view = show(panel, "Else..If", null);
        ((Spinner) view.findViewById(R.id.cs_lhs_spinner)).setSelection(1);
        idle();
        view.findViewById(R.id.cs_on_eye_sense).performClick();
        view.findViewById(R.id.cs_on_no_eye_sense).performClick();
        // Both states were clicked, sense and then no sense; the line tests only the last one,
        // LOW.
        assertEquals("} else if  (digitalRead(eye0A) == LOW){\n", text(view, R.id.configuration));
    }

    /** The sketch below its header comment and the blank line after it. */
    private static String body(String sketch) {
        // Every sketch opens with a header comment, and its body starts after the first blank
        // line.
        assertTrue(sketch.startsWith("//Generated with "));
        // Adding 2 skips both newlines of that blank line.
        return sketch.substring(sketch.indexOf("\n\n") + 2);
    }

    private static ComponentManager part(String title, String type, String... pins) {
        // The pin count passed in is always the number of pins given.
        ComponentManager part = new ComponentManager(title, type, Integer.toString(pins.length), "0");
        part.setPorts(pins);
        MasterActivity.droppedComponentsList.add(part);
        return part;
    }

    private static DragListManager card(String title, String code) {
        // The title is also used as the second field, and each test card has the Control Structure
        // category.
        LogicManager logic = new LogicManager(title, title, "Control Structure", "0");
        logic.setConfiguration(code);
        return new DragListManager(logic);
    }

    /**
     * A new engine runs over the cards, and each card's flag is read in list order, giving text
     * such as [true, false].
     */
    private static String brackets(String... codes) {
        ArrayList<DragListManager> cards = cards(codes);
        new BracketManager().runBracketEngine();
        ArrayList<Boolean> balanced = new ArrayList<>();
        for (DragListManager card : cards)
            balanced.add(card.ismBracketsBalanced());
        return balanced.toString();
    }

    private static String cases(String... codes) {
        ArrayList<DragListManager> cards = cards(codes);
        new CaseManager().runCaseEngine();
        ArrayList<Boolean> balanced = new ArrayList<>();
        for (DragListManager card : cards)
            balanced.add(card.ismCaseBalanced());
        return balanced.toString();
    }

    /**
     * Replaces globalComponents, so each call starts a new list; the list returned is that static.
     */
    private static ArrayList<DragListManager> cards(String... codes) {
        MasterActivity.globalComponents = new ArrayList<>();
        for (String code : codes)
            MasterActivity.globalComponents.add(card("Card", code));
        return MasterActivity.globalComponents;
    }

    /**
     * Each dump sets the type, fills the buffer with value 1 and index 0, then empties it into the
     * rack.
     */
    private static void dump(VariablesRack rack, int type, String name, boolean parent) {
        rack.setBufferVariableType(type);
        rack.createBufferVariable(type, name, "1", 0, false, parent);
        rack.dumpBuffer();
    }

    /** Builds the card's configurator as the logic screen does and puts it on a screen. */
    private static View show(ControlPanelManager panel, String card, ComponentManager part) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setTheme(R.style.AppTheme);
        // build gets the static rack, so variables that cards create go into
        // MasterActivity.varRack.
        panel.build(card, part, MasterActivity.varRack, activity);
        activity.setContentView(panel.getCPanel());
        // Idle so work posted while building is done before the views are read.
        idle();
        return panel.getCPanel();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
