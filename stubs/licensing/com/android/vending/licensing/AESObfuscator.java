// Stand-in for the licensing library's obfuscator, which no registry serves: only what Main calls.
package com.android.vending.licensing;

public class AESObfuscator {

    /**
     * The body is empty, unlike the library, which builds an AES cipher from these arguments.
     */
    public AESObfuscator(final byte[] salt, final String applicationId, final String deviceId) {
    }
}
