// Stand-in for the Physicaloid serial read listener: told how many bytes the board has sent.
package com.physicaloid.lib.usb.driver.uart;

public interface ReadLisener {
    void onRead(int size);
}
