// Stand-in for the Physicaloid AVR programmer's upload errors; the text names the cause.
package com.physicaloid.lib.programmer.avr;

public enum UploadErrors {
    FILE_OPEN("cannot open file"),
    HEX_FILE("cannot read hex file"),
    OPEN_DEVICE("cannot open device");

    private final String description;

    UploadErrors(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return name() + ": " + description;
    }
}
