/*
 * Mutable holder for a single integer state, with no behavior.
 */
package com.torrorel.spoofsdk;

public class FaceResults {
    public int state;
}
