/*
 * Feeds server reply bodies to ParseJSON_Liveness, ParseJSON_FaceVerificaton and ParseJSON_MRZ and
 * checks the enmResult that each ProcessResult returns. Where it matters, the test also checks the
 * message left in PublicVals. Each test is table driven: a row pairs a JSON body with the expected
 * outcome. The body doubles as the assertion message, so a failing row names its input. The global
 * message is static state that ProcessResult sets, so it has to be read right after the call that
 * produced it.
 */
package com.torrorel.othertools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrorel.sdk.IdentityVerificationSDK_EventListener.enmResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the server's answers become results: ParseJSON_Liveness, _FaceVerificaton and _MRZ. */
@RunWith(RobolectricTestRunner.class)
public class ParseJSONTest {
    /**
     * Joins the result and the global message with one space. A row whose message is empty
     * therefore ends in a trailing space, as the expected "Fail " shows.
     */
    private static String liveness(String json) {
        return new ParseJSON_Liveness(json).ProcessResult() + " " + PublicVals.getGlobalMessage();
    }

    @Test
    public void livenessAnswers() {
        // A successful, non-spoof reply left open after the liveness object. Each row closes it
        // with "}}" or first appends a faceVerification part.
        String ok = "{\"statusCode\":200,\"hasError\":false,\"data\":{\"liveness\":{\"isSpoof\":false}";
        // The rows show that a missing isSpoof counts as spoof. A faceVerification index sets the
        // message, while isSpoof still picks Spoof over Success. A missing hasError yields Error.
        // An error with code 201 maps to Fail and code 415 maps to Error, both with the message
        // "Error(code): statusMessage". The last row shows an AESCrypt-encoded body is read like
        // plain JSON.
        String[][] table = {
            {ok + "}}", "Success *** Real ***"},
            {"{\"statusCode\":200,\"data\":{\"liveness\":{\"isSpoof\":true}}}", "Spoof !!! Spoof !!!"},
            {"{\"statusCode\":200,\"data\":{\"liveness\":{\"isFaceFound\":true}}}", "Spoof !!! Spoof !!!"}, // isSpoof missing
            {ok + ",\"faceVerification\":{\"resultIndex\":0}}}", "Success 2 faces belong to the same person."},
            {ok + ",\"faceVerification\":{\"resultIndex\":2}}}", "FaceMatching_BelongDifferentPerson 2 faces belong to the different people probabely."},
            {ok + ",\"faceVerification\":{}}}", "Fail "}, // resultIndex missing
            {"{\"statusCode\":200,\"data\":{\"liveness\":{\"isSpoof\":true},\"faceVerification\":{\"resultIndex\":0}}}", "Spoof 2 faces belong to the same person."},
            {"{\"statusCode\":200,\"hasError\":false,\"data\":null}", "Success OK"},
            {"{\"statusCode\":200}", "Error known error!!!"}, // hasError missing
            {"{\"statusCode\":201,\"hasError\":true,\"statusMessage\":\"Not authenticated user\"}", "Fail Error(201): Not authenticated user"},
            {"{\"statusCode\":415,\"hasError\":true,\"statusMessage\":\"bad video\"}", "Error Error(415): bad video"},
            {AESCrypt.EncodeString("{\"hasError\":false,\"statusCode\":200,\"data\":{\"liveness\":{\"isSpoof\":false}}}"), "Success *** Real ***"},
        };
        for (String[] row : table) assertEquals(row[0], row[1], liveness(row[0]));
    }

    @Test
    public void faceVerificationAnswers() {
        // resultIndex values -2 to 3 each map to their own result. An index outside that range,
        // here 7, gives Error, and a quoted string gives Fail.
        Object[][] table = {
            {"-2", enmResult.FaceMatching_FaceNotFound2}, {"-1", enmResult.FaceMatching_FaceNotFound1},
            {"0", enmResult.Success}, {"1", enmResult.FaceMatching_BelongSamePerson},
            {"2", enmResult.FaceMatching_BelongDifferentPerson}, {"3", enmResult.FaceMatching_NotVERIFY},
            {"7", enmResult.Error}, {"\"x\"", enmResult.Fail},
        };
        for (Object[] row : table)
            assertEquals(row[0].toString(), row[1], new ParseJSON_FaceVerificaton(
                    "{\"statusCode\":200,\"hasError\":false,\"data\":{\"resultIndex\":" + row[0] + "}}").ProcessResult());
        // no data: the index stays -1
        assertEquals(enmResult.FaceMatching_FaceNotFound1, new ParseJSON_FaceVerificaton("{\"statusCode\":201,\"hasError\":true}").ProcessResult());
        // Text that is not JSON at all ends in Fail rather than an exception.
        assertEquals(enmResult.Fail, new ParseJSON_FaceVerificaton("not json").ProcessResult());
    }

    @Test
    public void mrzAnswers() {
        // A full TD3 reply, whose getters expose the header type, label and text, the box as a
        // JSON object and the fields object.
        ParseJSON_MRZ ok = new ParseJSON_MRZ("{\"statusCode\":200,\"hasError\":false,\"data\":{\"header\":{\"type\":\"TD3\","
                + "\"type_label\":\"Passport\",\"text\":\"P<UTO\",\"box\":{\"x\":1}},\"fields\":{\"surname\":\"ERIKSSON\"}}}");
        assertEquals(enmResult.mrzSuccess, ok.ProcessResult());
        assertEquals("TD3 Passport P<UTO 1 ERIKSSON", ok.getMRZ_Type() + " " + ok.getMRZ_TypeLabel() + " " + ok.getMRZ_Text()
                + " " + ok.getMRZ_BoxRect().optInt("x") + " " + ok.getMRZ_Data().optString("surname"));
        // An error reply yields mrzError and sets the message as "Error (code): statusMessage". It
        // leaves the data null and the text empty.
        ParseJSON_MRZ none = new ParseJSON_MRZ("{\"statusCode\":404,\"hasError\":true,\"statusMessage\":\"No MRZ found\"}");
        assertEquals(enmResult.mrzError, none.ProcessResult());
        assertEquals("Error (404): No MRZ found", PublicVals.getGlobalMessage());
        assertNull(none.getMRZ_Data());
        assertEquals("", none.getMRZ_Text());
        // A missing hasError is taken as an error, as it is for liveness.
        assertEquals(enmResult.mrzError, new ParseJSON_MRZ("{\"statusCode\":200,\"data\":{}}").ProcessResult()); // hasError missing
        // A box that is a number instead of an object makes parsing fail, giving Fail.
        assertEquals(enmResult.Fail, new ParseJSON_MRZ("{\"statusCode\":200,\"hasError\":false,\"data\":{\"header\":{\"box\":3}}}").ProcessResult());
    }
}
