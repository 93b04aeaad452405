// Stand-in for the licensing library's callback, which no registry serves: only what Main uses.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow();

    void dontAllow();

    void applicationError(ApplicationErrorCode errorCode);

    /**
     * Empty, unlike the library's enum, which lists error codes.
     */
    enum ApplicationErrorCode {
    }
}
