/*
 * Signs a status-update POST to the Twitter REST endpoint using OAuth 1.0 HMAC-SHA1 as a Jolie
 * service operation. getSignature4Status reads the credentials and status from the request, makes
 * a fresh nonce and timestamp, and builds the signature base string and signing key. It passes
 * them to calculateRFC2104HMAC. It returns the percent-encoded signature as the response value,
 * with nonce and ts as children, so the caller can reuse them in the Authorization header.
 */
package org.mitevan.twitter;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import jolie.runtime.FaultException;
import jolie.runtime.JavaService;
import jolie.runtime.Value;
import net.oauth.OAuth;

public class TwitterUtils extends JavaService {  
    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
    
    /**
     * Returns the base64 text of the HMAC-SHA1 digest of data under key; any failure is rethrown
     * as a SignatureException carrying only the cause's message.
     */
    private static String calculateRFC2104HMAC(String data, String key)
			throws java.security.SignatureException {
		String result;
		try {
			// get an hmac_sha1 key from the raw key bytes
                    SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA1_ALGORITHM);
		
			// get an hmac_sha1 Mac instance and initialize with the signing key
			Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
			mac.init(signingKey);
		
			// compute the hmac on input data bytes
			byte[] rawHmac = mac.doFinal(data.getBytes());
		
			// base64-encode the hmac
                    result = DatatypeConverter.printBase64Binary(rawHmac);

		} catch (Exception e) {
			throw new SignatureException("Failed to generate HMAC : "
					+ e.getMessage());
		}
		return result;
	}
	
    public Value getSignature4Status(Value request) throws FaultException 
    {
        Value response = Value.create();
        SecureRandom random = new SecureRandom();
        String consumerKey = request.getFirstChild("consumerKey").strValue();
        String consumerSecret = request.getFirstChild("consumerSecret").strValue();
        String tokenSecret = request.getFirstChild("tokenSecret").strValue();
        String accessToken = request.getFirstChild("accessToken").strValue();
        String status = request.getFirstChild("status").strValue();
        
        
        // 130 random bits printed in base 32 give at most 26 digits, since 130 / 5 = 26.
        String nonce = new BigInteger(130, random).toString(32);
        // timestamp in seconds
        String ts = Long.toString(System.currentTimeMillis()/1000);
        
        response.getFirstChild("nonce").setValue(nonce);
        response.getFirstChild("ts").setValue(ts);
        
        // The signing key is both secrets, each percent-encoded, joined by a single ampersand.
        String key = OAuth.percentEncode(consumerSecret) + "&" + OAuth.percentEncode(tokenSecret);
        
        // OAuth requires these pairs sorted by name, so this order must be kept when adding
        // parameters.
        String parameters =             
                "oauth_consumer_key="+ consumerKey+ "&"+
                "oauth_nonce="+ nonce+ "&"+
                "oauth_signature_method="+ "HMAC-SHA1"+ "&"+
                "oauth_timestamp="+ ts + "&"+
                "oauth_token="+ accessToken + "&"+
                "oauth_version="+ "1.0&"+
                "status="+ OAuth.percentEncode(status);
        
        String signatureHeader = "POST&" +
                OAuth.percentEncode("https://api.twitter.com/1.1/statuses/update.json");
        
        String baseSignature = signatureHeader + "&" + OAuth.percentEncode(parameters);
        
        try {
            // Percent-encoding the signature escapes the + / = characters that base64 can produce.
            response.setValue(OAuth.percentEncode(calculateRFC2104HMAC(baseSignature, key)));
        } catch (SignatureException e) {
            // The fault name is fixed, so the underlying error message is not passed on to the
            // caller.
            throw new FaultException("SignatureException");
        }

        return response;
    }   
}
