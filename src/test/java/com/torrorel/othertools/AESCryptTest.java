/*
 * Checks AESCrypt under Robolectric. Sealed text must hide its content and decode back unchanged,
 * and DeCodeData maps "NULL" to an empty string. EncryptBytesBuffer keeps the length, leaves its
 * argument untouched and undoes itself when applied twice. Dynamic passwords differ between calls,
 * and the video JSON keeps a non-ASCII file name and carries the current dynamic password.
 */
package com.torrorel.othertools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The payload encryption every upload goes through. */
@RunWith(RobolectricTestRunner.class)
public class AESCryptTest {
    @Test
    public void textAndBytesRoundTrip() {
        String text = "{\"userID\":\"user-1\",\"sentence1\":\"The quick brown fox\"}";
        String sealed = AESCrypt.EncodeString(text);
        assertFalse(sealed.contains("user-1"));
        assertEquals(text, AESCrypt.DeCodeData(sealed));
        assertEquals("", AESCrypt.DeCodeData("NULL"));

        byte[] data = new byte[1001];
        // The cast wraps i*7 into a byte, so the 1001 bytes vary; 1001 is not a multiple of AES's
        // 16-byte block, yet the length must stay the same.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        byte[] copy = data.clone();
        byte[] once = AESCrypt.EncryptBytesBuffer(data);
        assertArrayEquals(copy, data); // the caller's buffer is left alone
        assertEquals(data.length, once.length);
        assertFalse(Arrays.equals(data, once));
        // Applying the same call to its own output restores the input.
        assertArrayEquals(data, AESCrypt.EncryptBytesBuffer(once));
        assertNotEquals(AESCrypt.GnerateDynamicPassword(true), AESCrypt.GnerateDynamicPassword(true));
    }

    @Test
    public void videoJsonWithANonAsciiNameDecodes() throws Exception {
        // A file name with non-ASCII characters must survive encoding and decoding.
        String name = "Zo\u00e9-\u0648\u06cc\u062f\u06cc\u0648.mp4";
        JSONObject json = new JSONObject(AESCrypt.DeCodeData(AESCrypt.getEncryptVideoJSONData("mp4", name)));
        assertEquals(name, json.getString("FileName"));
        assertEquals(PublicVals.getDynamicPassword(), json.getString("Password"));
    }
}
