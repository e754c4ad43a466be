// Stand-in for the Physicaloid list of boards it can program.
package com.physicaloid.lib;

public enum Boards {
    ARDUINO_UNO,
    ARDUINO_DUEMILANOVE_328,
    ARDUINO_DUEMILANOVE_168,
    ARDUINO_NANO_328,
    ARDUINO_NANO_168,
    ARDUINO_MEGA_2560_ADK,
    ARDUINO_MEGA_1280,
    ARDUINO_MINI_328,
    ARDUINO_MINI_168
}
