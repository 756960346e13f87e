// Stand-in for the licensing library's StrictPolicy: a plain policy to hand to LicenseChecker.
// Not the library's code.
package com.google.android.vending.licensing;

/**
 * Empty here, unlike the library's.
 */
public class StrictPolicy implements Policy {
}
