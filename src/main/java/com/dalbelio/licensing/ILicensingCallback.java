/*
 * Receives the outcome of a licence check as one success flag.
 */
package com.dalbelio.licensing;

public interface ILicensingCallback {
    void callback(boolean success);
}
