// Stand-in for the licensing library's Policy: only the reason codes the app reads. Not the
// library's code.
package com.google.android.vending.licensing;

public interface Policy {
    /** The server could not give a definite answer. */
    int RETRY = 2;
    /** The user does not hold a licence. */
    int NOT_LICENSED = 1;
}
