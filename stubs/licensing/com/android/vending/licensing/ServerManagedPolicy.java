// Stand-in for the licensing library's policy, which no registry serves: only what Main calls.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

    public ServerManagedPolicy(final Context context, final AESObfuscator obfuscator) {
    }
}
