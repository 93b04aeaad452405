// Stand-in for the licensing library's checker, which no registry serves: only what Main calls.
// The licensing server behind it always refuses: every check answers "not licensed".
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    public LicenseChecker(final Context context, final ServerManagedPolicy policy, final String encodedPublicKey) {
    }

    /**
     * Answers at once on the caller's thread, unlike the library, which answers later from another
     * thread.
     */
    public void checkAccess(final LicenseCheckerCallback callback) {
        callback.dontAllow();
    }

    public void onDestroy() {
    }
}
