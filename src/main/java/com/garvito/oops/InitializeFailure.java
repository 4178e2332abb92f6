/*
 * Pairs a failure reason with a readable message; tests read the reason back as DataUnavailable.
 */
package com.garvito.oops;

/**
 * Why an initialization failed; sent to Unity as JSON.
 */
public class InitializeFailure {
    public String message;
    public InitializeFailureType reason;
}
