// Stand-in for the licence verification library's obfuscator of stored licence answers. The
// stand-in stores none.
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
