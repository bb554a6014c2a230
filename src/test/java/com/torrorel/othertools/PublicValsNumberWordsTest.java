/*
 * Checks two PublicVals helpers the voice check relies on. StringNumberToNumberEN and
 * StringNumberToNumberFR turn spoken number words into digits joined by a given separator.
 * CompareArrString scores two separated digit strings by the parts that are equal at the same
 * position.
 */
package com.torrorel.othertools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the voice screen's ASR check rests on: spoken words to digits, and the match score. */
@RunWith(RobolectricTestRunner.class)
public class PublicValsNumberWordsTest {

    @Test
    public void wordsBecomeDigits() {
        // Words match regardless of case, runs of spaces are skipped, and an unknown word becomes
        // "???".
        assertEquals("1-2-???", PublicVals.StringNumberToNumberEN("one two  x", "-"));
        assertEquals("9 0 7 8", PublicVals.StringNumberToNumberEN(" Nine ZERO seven eight ", " "));
        assertEquals("", PublicVals.StringNumberToNumberEN("", " "));
        // The French table also accepts the near spellings deu and do as 2, reads quatorze as 4,
        // and takes zero with or without the accent. English "one" is unknown here.
        assertEquals("1 2 2 2 4 0 0 ???", PublicVals.StringNumberToNumberFR("un deux deu do quatorze zéro zero one", " "));
        assertEquals("3 4 5 6 7 8 9", PublicVals.StringNumberToNumberFR("trois quatre cinq six sept huit neuf", " "));
    }

    @Test
    public void matchScoreCountsEqualPartsInPlace() {
        assertEquals(100, PublicVals.CompareArrString("1 2 3 4 5", " ", "1 2 3 4 5", " "));
        assertEquals(60, PublicVals.CompareArrString("1 2 3 4 5", " ", "1 ??? 3 9 5", " "));
        assertEquals(40, PublicVals.CompareArrString("1 2 3 4 5", " ", "2 3 4 4 5", " "));
        assertEquals("a missing word shifts every part", 0, PublicVals.CompareArrString("1 2 3 4 5", " ", "1 2 4 5", " "));
        // Each string may use its own separator. Three equal parts out of three score 99, while
        // five out of five score 100.
        assertEquals(99, PublicVals.CompareArrString("7 8 9", " ", "7-8-9", "-"));
    }
}
