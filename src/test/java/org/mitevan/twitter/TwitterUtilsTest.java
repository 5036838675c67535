/*
 * Checks that getSignature4Status returns an OAuth 1.0 HMAC-SHA1 signature for a status update by
 * recomputing it here. The nonce and timestamp come back in the response, so the test uses them to
 * rebuild the signature.
 */
package org.mitevan.twitter;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jolie.runtime.Value;
import org.junit.Test;

public class TwitterUtilsTest {
    @Test
    public void signsStatusWithPercentEncodedSecretsAndStatus() throws Exception {
        Value request = Value.create();
        request.getFirstChild("consumerKey").setValue("ck");
        request.getFirstChild("consumerSecret").setValue("cs é!");
        request.getFirstChild("tokenSecret").setValue("t s");
        request.getFirstChild("accessToken").setValue("at");
        request.getFirstChild("status").setValue("Hi ü!");

        Value response = new TwitterUtils().getSignature4Status(request);
        // The nonce and timestamp are read back rather than fixed in advance, so the expected base
        // string can match them.
        String nonce = response.getFirstChild("nonce").strValue();
        String ts = response.getFirstChild("ts").strValue();

        // The parameters are sorted, then the whole parameter string is percent-encoded again, so
        // a space in status becomes %20 and then %2520.
        String base = "POST&https%3A%2F%2Fapi.twitter.com%2F1.1%2Fstatuses%2Fupdate.json&"
                + "oauth_consumer_key%3Dck%26oauth_nonce%3D" + nonce
                + "%26oauth_signature_method%3DHMAC-SHA1%26oauth_timestamp%3D" + ts
                + "%26oauth_token%3Dat%26oauth_version%3D1.0%26status%3DHi%2520%25C3%25BC%2521";
        Mac mac = Mac.getInstance("HmacSHA1");
        // The key is the encoded consumer secret, then "&", then the encoded token secret; é
        // becomes its UTF-8 bytes %C3%A9.
        mac.init(new SecretKeySpec("cs%20%C3%A9%21&t%20s".getBytes(StandardCharsets.US_ASCII), "HmacSHA1"));
        // The Base64 output is itself percent-encoded, matching the form in which the response
        // value is compared.
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.US_ASCII)))
                .replace("+", "%2B").replace("/", "%2F").replace("=", "%3D");
        assertEquals(expected, response.strValue());
    }
}
