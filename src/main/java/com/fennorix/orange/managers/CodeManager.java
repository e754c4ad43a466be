package com.fennorix.orange.managers;

import com.fennorix.orange.MasterActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class to manage code
 */


public class CodeManager{

    //Variables


    private HashMap<String,String> codeMap = new HashMap<>();
    private String codeBlock_init = "";
    private String codeBlock_setup = "";
    private String codeBlock_loop = "";
    private String codeBlock_serial = "";
    private String codeBlock_serial_timeout = "";



    public CodeManager(){

        //Maps out the digital and analog pins
        codeMap.put("D0", "0");
        // Maps port labels to the value written into the sketch. Digital pins become bare numbers
        // and analog pins keep their A-names.
        codeMap.put("D1", "1");
        codeMap.put("D2", "2");
        codeMap.put("D3", "3");
        codeMap.put("D4", "4");
        codeMap.put("D5", "5");
        codeMap.put("D6", "6");
        codeMap.put("D7", "7");
        codeMap.put("D8", "8");
        codeMap.put("D9", "9");
        codeMap.put("D10", "10");
        codeMap.put("D11", "11");
        codeMap.put("D12", "12");
        codeMap.put("D13", "13");

        codeMap.put("A0", "A0");
        codeMap.put("A1", "A1");
        codeMap.put("A2", "A2");
        codeMap.put("A3", "A3");
        codeMap.put("A4", "A4");
        codeMap.put("A5", "A5");
        // The bigger boards' pins, as PortManager offers them.
        for (int pin = 14; pin < 54; pin++)
            codeMap.put("D" + pin, Integer.toString(pin));
        for (int pin = 6; pin < 16; pin++)
            codeMap.put("A" + pin, "A" + pin);


    }



    /**
     * Generates the setup() method appended by all pieces of code
     * required to get the hardware running properly. No need for user
     * interaction.
     */
    public void buildCode(ArrayList<ComponentManager> components){
        // Counts LCDs emitted so far. Only the first one adds the LiquidCrystal include.
        int isFirst = 0;

        //Start the void setup() block of code
        codeBlock_setup = "\nvoid setup(){\n";

        // init and setup are rebuilt from scratch on each call, so repeated calls don't duplicate
        // declarations. Titles matching no case add nothing.
        codeBlock_init = "//Generated with Mink for Arduino!\n\n";

        //Iterate through the initialized components list
        for(int i = 0; i < components.size(); i++){

            //Switch the different types
            switch(components.get(i).getTitle()){


                // Variable names carry the unique id so two components of one type don't collide.
                // For example, id 3 on D5 gives "int gen3 = 5;". The pin mode is the component's
                // type upper-cased, e.g. "output" becomes OUTPUT.
                case "Generic Port":

                    //Add to the top of the code file, no matter what
                    codeBlock_init += "int gen"+components.get(i).getUniqueId() +" = "+ codeMap.get(components.get(i).getAssignedPorts()[0]) +";\n";

                    //Create a pinMode statment for the Generic Port Using user assigned type in the pinMode
                    codeBlock_setup +=" pinMode(gen"+components.get(i).getUniqueId()+"," + components.get(i).getType().toUpperCase() + ");\n";

                    //Store the variable name as the verbal port
                    String[] genericMap = new String[1];
                    genericMap[0] = "gen"+components.get(i).getUniqueId();
                    // The generated variable name is stored as the verbal port, replacing the raw
                    // pin label.
                    components.get(i).setVerbalPorts(genericMap);



                    break;


                case "LED":

                    //Add to the top of the code file, no matter what
                    codeBlock_init += "int led"+components.get(i).getUniqueId() +" = "+ codeMap.get(components.get(i).getAssignedPorts()[0]) +";\n";

                    //Create a pinMode statment for the LED
                    codeBlock_setup +=" pinMode(led"+components.get(i).getUniqueId()+",OUTPUT);\n";

                    //Store the variable name as the verbal port
                    String[] ledMap = new String[1];
                    ledMap[0] = "led"+components.get(i).getUniqueId();
                    components.get(i).setVerbalPorts(ledMap);



                    break;

                case "IR Sensor":

                    //Add to the top of the code file, no matter what
                    codeBlock_init += "int eye"+components.get(i).getUniqueId()+"A = "+ codeMap.get(components.get(i).getAssignedPorts()[0]) +";\n";

                    //Create a pinMode statment for the IR Sensor
                    codeBlock_setup +=" pinMode(eye"+components.get(i).getUniqueId()+"A,INPUT);\n";

                    //Store the variable name as the verbal port
                    String[] irMap = new String[1];
                    irMap[0] = "eye"+components.get(i).getUniqueId()+"A";
                    components.get(i).setVerbalPorts(irMap);

                    break;


                case "LCD":
                    if(isFirst == 0) {
                        //Include the library only once, for the first LCD
                        codeBlock_init += "#include<LiquidCrystal.h>\n";
                    }

                    //Add to the top of the code file, no matter what
                    codeBlock_init += "int lcd"+components.get(i).getUniqueId()+"A = "+ codeMap.get(components.get(i).getAssignedPorts()[0]) +";\n";
                    // An LCD reads six assigned ports, A to F in order, so its port array must
                    // hold at least six entries.
                    codeBlock_init += "int lcd"+components.get(i).getUniqueId()+"B = "+ codeMap.get(components.get(i).getAssignedPorts()[1]) +";\n";
                    codeBlock_init += "int lcd"+components.get(i).getUniqueId()+"C = "+ codeMap.get(components.get(i).getAssignedPorts()[2]) +";\n";
                    codeBlock_init += "int lcd"+components.get(i).getUniqueId()+"D = "+ codeMap.get(components.get(i).getAssignedPorts()[3]) +";\n";
                    codeBlock_init += "int lcd"+components.get(i).getUniqueId()+"E = "+ codeMap.get(components.get(i).getAssignedPorts()[4]) +";\n";
                    codeBlock_init += "int lcd"+components.get(i).getUniqueId()+"F = "+ codeMap.get(components.get(i).getAssignedPorts()[5]) +";\n";
                    // Constructor arguments follow port order A to F, so the order in which ports
                    // were assigned matters.
                    codeBlock_init += "LiquidCrystal lcd"+components.get(i).getUniqueId()+"(lcd"+components.get(i).getUniqueId()+"A, lcd"+components.get(i).getUniqueId()+"B, lcd"+components.get(i).getUniqueId()+"C, lcd"+components.get(i).getUniqueId()+"D, lcd"+components.get(i).getUniqueId()+"E, lcd"+components.get(i).getUniqueId()+"F);\n";
                    // Each LCD is also started in setup() as 16 columns by 2 rows.
                    isFirst +=  1;

                    //Start the LCD in setup
                    codeBlock_setup +=" lcd"+components.get(i).getUniqueId()+".begin(16,2);\n";



                    //Store the variable names as the verbal ports
                    String[] lcdMap = new String[6];
                    lcdMap[0] = "lcd"+components.get(i).getUniqueId()+"A";
                    lcdMap[1] = "lcd"+components.get(i).getUniqueId()+"B";
                    lcdMap[2] = "lcd"+components.get(i).getUniqueId()+"C";
                    lcdMap[3] = "lcd"+components.get(i).getUniqueId()+"D";
                    lcdMap[4] = "lcd"+components.get(i).getUniqueId()+"E";
                    lcdMap[5] = "lcd"+components.get(i).getUniqueId()+"F";
                    components.get(i).setVerbalPorts(lcdMap);



                    break;


                case "Mobilizer":

                    //Add to the top of the code file, no matter what
                    codeBlock_init += "int mobilizer"+components.get(i).getUniqueId()+"A = "+ codeMap.get(components.get(i).getAssignedPorts()[0]) +";\n";
                    // A Mobilizer reads four assigned ports, A to D, and all four are set to
                    // OUTPUT.
                    codeBlock_init += "int mobilizer"+components.get(i).getUniqueId()+"B = "+ codeMap.get(components.get(i).getAssignedPorts()[1]) +";\n";
                    codeBlock_init += "int mobilizer"+components.get(i).getUniqueId()+"C = "+ codeMap.get(components.get(i).getAssignedPorts()[2]) +";\n";
                    codeBlock_init += "int mobilizer"+components.get(i).getUniqueId()+"D = "+ codeMap.get(components.get(i).getAssignedPorts()[3]) +";\n";

                    //Create a pinMode statment for the Mobilizer
                    codeBlock_setup +=" pinMode(mobilizer"+components.get(i).getUniqueId()+"A,OUTPUT);\n";
                    codeBlock_setup +=" pinMode(mobilizer"+components.get(i).getUniqueId()+"B,OUTPUT);\n";
                    codeBlock_setup +=" pinMode(mobilizer"+components.get(i).getUniqueId()+"C,OUTPUT);\n";
                    codeBlock_setup +=" pinMode(mobilizer"+components.get(i).getUniqueId()+"D,OUTPUT);\n";

                    //Store the variable names as the verbal ports
                    String[] mobilizerMap = new String[4];
                    mobilizerMap[0] = "mobilizer"+components.get(i).getUniqueId()+"A";
                    mobilizerMap[1] = "mobilizer"+components.get(i).getUniqueId()+"B";
                    mobilizerMap[2] = "mobilizer"+components.get(i).getUniqueId()+"C";
                    mobilizerMap[3] = "mobilizer"+components.get(i).getUniqueId()+"D";

                    components.get(i).setVerbalPorts(mobilizerMap);

                    break;

            }

        }

        // Serial lines go after all pin setup and before setup() closes. When they are empty, only
        // a space is added.
        codeBlock_setup +=" "+this.codeBlock_serial;
        codeBlock_setup +=" "+this.codeBlock_serial_timeout;

        codeBlock_setup += "}\n";
    }

    /**
     * buildLogic() - Looks at the components within the code canvas and builds
     * code from those snippets and inserts it inside the void loop
     */
    public void buildLogic(ArrayList<DragListManager> dragListItems){

        //Start the void loop() block
        codeBlock_loop = "\nvoid loop(){\n";

        //Iterate through each component within the code canvas
        for(DragListManager item: dragListItems){
            // Configurations are concatenated in canvas order with no separator, so each must
            // supply its own line endings.
            codeBlock_loop += " "+item.getConfiguration();
        }

        //End the void loop() block
        codeBlock_loop += "}";
    }

    public void addSerialBegin(String serialXtra){
        // Null values and strings shorter than two characters are ignored, leaving any earlier
        // value in place.
        if(serialXtra != null && serialXtra.length() > 1){
            this.codeBlock_serial = serialXtra +"\n";
        }
    }
    public void addSerialTimeOut(String serialTimeout){
        if(serialTimeout != null && serialTimeout.length() > 1){
            // No newline is appended here, unlike the begin line, so setup()'s closing brace
            // follows on the same line.
            this.codeBlock_serial_timeout = serialTimeout;
        }
    }

    public void removeSerialBegin(){
        this.codeBlock_serial = "";
    }
    public void removeSerialTimeOut(){
        this.codeBlock_serial_timeout = "";
    }


    private String getCodeBlock_loop() {
        return codeBlock_loop;
    }
    private String getCodeBlock_init() {
        return codeBlock_init;
    }
    private String getCodeBlock_setup() {
        return codeBlock_setup;
    }

    private String buildVariableInitializations(){
        StringBuilder code = new StringBuilder();

        // Only variables flagged as master-initialized are declared globally. Special ones get a
        // declaration without a value.
        for(VariableManager variable: MasterActivity.varRack.getVariablesList() ){
            String statement;
            String typ = variable.getLiteralType();

            if(variable.isMasterInit()){
                //If variable is special then don't add the =value portion in case
                //it is later declared with a function ie pulseIn()
                if(!variable.isSpecial()) {
                    statement = typ + " " + variable.getName() + " = " + variable.getValue() + ";\n";
                } else {
                    statement = typ + " " + variable.getName() + ";\n";
                }

                code.append(statement);
            }

        }
        return code.toString();
    }

    public String codeStitcher(){

        // Components must be built before the text is joined. Output order is header and pins,
        // global variables, setup(), then loop().
        buildCode(MasterActivity.droppedComponentsList);
        buildLogic(MasterActivity.globalComponents);


        return makeCodeReadable(this.getCodeBlock_init()+this.buildVariableInitializations()+this.getCodeBlock_setup()+this.getCodeBlock_loop());
    }


    /**
     * Re-indents by brace depth. A line containing "}" is outdented before printing, and a line
     * containing "{" indents the lines after it. At most one brace of each kind is counted per
     * line, so "} else {" prints one level out and the depth stays the same.
     */
    private String makeCodeReadable(String rawString){
        StringBuilder readableCode = new StringBuilder();
        String tab = "\t";
        int numberOfBraces = 0;

        try {
            BufferedReader reader = new BufferedReader(new StringReader(rawString));
            String line;
            StringBuilder tabs;
            while ((line = reader.readLine()) != null) {

                line = line.trim();
                tabs = new StringBuilder();

                // Depth is only decremented while above zero, so stray closers never make it
                // negative.
                if(numberOfBraces > 0) {
                    if (line.contains("}")) {
                        numberOfBraces--;
                    }

                    for (int i = 0; i < numberOfBraces; i++) {
                        tabs.append(tab);
                    }
                }

                line = tabs.toString() + line + "\n";
                readableCode.append(line);


                if(line.contains("{")){
                    numberOfBraces++;
                }


            }
        } catch(Exception ex){
            // On any exception the stack trace is printed and the text built so far is returned.
            ex.printStackTrace();
        }


        return readableCode.toString();
    }


}
