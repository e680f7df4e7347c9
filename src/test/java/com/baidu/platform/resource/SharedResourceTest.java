/*
 * Checks the by-name lookups in ResourceUtil, which turn a resource name into an id, a plain or
 * formatted string, a colour, a raw file or a layout, and two encoding helpers. AesEncryptor must
 * give one Base64 line that standard AES/ECB/PKCS5 decryption turns back into the input, and
 * Md5Util must give a 32-character hex digest in either letter case.
 */
package com.baidu.platform.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SharedResourceTest {

    @Test
    public void byNameLookupsFindTheResourcesTheJobsUse() {
        Context ctx = RuntimeEnvironment.getApplication();
        // ErrorCodeManager's fallback text, the pay pages' formatted amount and colour,
        // JsonFileHelper's raw error table, a dialog layout.
        assertEquals(ctx.getString(ResourceUtil.getStringId(ctx, "bdp_request_net_error")),
                ResourceUtil.getString(ctx, "bdp_request_net_error"));
        // The extra argument is applied as a format argument, so the string's placeholder becomes
        // 5 in front of the unit.
        assertEquals("5元", ResourceUtil.getString(ctx, "bdp_paycenter_pay_money_unit", 5));
        // getColor returns the packed ARGB int of the colour resource, here with full alpha ahead
        // of the RGB digits.
        assertEquals(0xFFFF3300, ResourceUtil.getColor(ctx, "bdp_color_ff3300"));
        assertNotEquals(0, ResourceUtil.getRawId(ctx, "bdp_error"));
        assertNotEquals(0, ResourceUtil.getLayoutId(ctx, "bdp_dialog_confirm"));
        // An unknown name gives 0 instead of throwing, so callers see 0 for a missing id.
        assertEquals(0, ResourceUtil.getViewId(ctx, "no_such_view"));
    }

    @Test
    public void aesEncryptorGivesOneLineThatDecryptsBack() throws Exception {
        // AuthH5View sends its JSON parameters this way; longer than one Base64 line.
        String json = "{\"appid\":\"123456\",\"channelID\":\"60000\",\"jailbreak\":\"0\",\"network\":\"1\"}";
        String sealed = new AesEncryptor().encrypt(json);
        // Android Base64 with default flags breaks output after 76 characters; this ciphertext
        // encodes to more than that, so a single line shows the encryptor does not pass those
        // breaks on.
        assertFalse(sealed.contains("\n"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES"));
        // Flag 0 is Base64.DEFAULT, which reads the one-line text; decrypting with the same mode
        // and key must give the original UTF-8 JSON.
        assertEquals(json, new String(cipher.doFinal(Base64.decode(sealed, 0)), "UTF-8"));
    }

    @Test
    public void md5HexIsThe32CharDigest() {
        // ActionReporter's CUID is the lower-case form.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5Hex("abc".getBytes(), false));
        // The boolean only picks upper or lower case hex digits; both give the same 32-character
        // digest.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Util.md5Hex("abc".getBytes(), true));
    }
}
