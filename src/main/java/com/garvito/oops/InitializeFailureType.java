/*
 * The only failure reason, reported for a missing network or a product list that is not an array.
 */
package com.garvito.oops;

public enum InitializeFailureType {
    DataUnavailable
}
