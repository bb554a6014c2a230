/*
 * Declares an empty abstract class with no members or behaviour.
 */
package com.torrorel.detect_cardface;

public abstract class FaceCardDetectBase {
}
