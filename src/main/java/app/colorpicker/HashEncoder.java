/*
 * Hashes a string with SHA-256 and encodes the 32-byte digest as padded standard Base64, using the
 * alphabet table. Full 3-byte groups are packed into a 24-bit int and split into four 6-bit
 * indexes. The remaining bytes are then padded with '='. For a 32-byte digest, the loop emits 10
 * groups, or 40 characters, and the tail adds 3 characters plus one '=', giving 44.
 */
package app.colorpicker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HashEncoder {

   /**
    * 64 symbols, so each 6-bit value from 0 to 63 indexes one character.
    */
   public static final byte[] ALPHABET =
         {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
               'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
               '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'};

   // Base64 encoding of the SHA-256 digest; the line-break check never triggers in practice.
   public static String encodeSha256Base64(String s) {
      MessageDigest instance;
      try {
         // Every Java platform is required to support SHA-256.
         instance = MessageDigest.getInstance("SHA-256");
      } catch (NoSuchAlgorithmException unused) {
         instance = null;
      }
      // getBytes uses the platform default charset, so the same string can yield different bytes,
      // and different hashes, on platforms with different defaults.
      byte[] digest = instance.digest(s.getBytes());
      int length = digest.length;
      // Each started group of 3 input bytes becomes 4 characters: (32 + 2) / 3 × 4 = 44.
      int encodedLength = (length + 2) / 3 * 4;
      // The division is 0 for any digest length here, so totalLength equals encodedLength.
      int totalLength = encodedLength / Integer.MAX_VALUE + encodedLength;
      byte[] bytes = new byte[totalLength];

      boolean hasThird = false;
      int inIndex = 0;
      int outIndex = 0;
      int lineLength = 0;
      while (true) {
         // The loop runs only while at least 3 bytes remain; for 32 bytes, it stops at inIndex 30
         // with 2 left.
         int limit = length - 2;
         if (inIndex >= limit) {
            break;
         }
         // Shifting left by 24 and then right with >>> keeps just the byte's 8 bits and drops sign
         // extension, placing the three bytes at bits 16–23, 8–15 and 0–7.
         int triple = ((digest[inIndex] << 24) >>> 8) | ((digest[inIndex + 1] << 24) >>> 16) | ((digest[inIndex + 2] << 24) >>> 24);
         byte[] alphabet = ALPHABET;
         bytes[outIndex] = alphabet[triple >>> 18];
         bytes[outIndex + 1] = alphabet[(triple >>> 12) & 63];
         bytes[outIndex + 2] = alphabet[(triple >>> 6) & 63];
         bytes[outIndex + 3] = alphabet[triple & 63];
         lineLength += 4;
         if (lineLength == Integer.MAX_VALUE) {
            bytes[outIndex + 4] = 10;
            outIndex++;
            lineLength = 0;
         }
         inIndex += 3;
         outIndex += 4;
      }
      // After the loop, 1 or 2 bytes remain whenever the length is not a multiple of 3, and
      // missing bytes count as zero bits.
      if (inIndex < length) {
         int remaining = length - inIndex;
         int first = remaining > 0 ? ((digest[inIndex] << 24) >>> 8) : 0;
         int second = remaining > 1 ? ((digest[inIndex + 1] << 24) >>> 16) : 0;
         if (remaining > 2) {
            hasThird = true;
         }
         int tailBits = second | first | (hasThird ? ((digest[inIndex + 2] << 24) >>> 24) : 0);
         if (remaining == 1) {
            byte[] alphabet = ALPHABET;
            bytes[outIndex] = alphabet[tailBits >>> 18];
            bytes[outIndex + 1] = alphabet[(tailBits >>> 12) & 63];
            // 61 is '='; one leftover byte gives 2 characters and 2 padding signs.
            bytes[outIndex + 2] = 61;
            bytes[outIndex + 3] = 61;
         } else if (remaining == 2) {
            byte[] alphabet = ALPHABET;
            bytes[outIndex] = alphabet[tailBits >>> 18];
            bytes[outIndex + 1] = alphabet[(tailBits >>> 12) & 63];
            bytes[outIndex + 2] = alphabet[(tailBits >>> 6) & 63];
            // Two leftover bytes give 3 characters and 1 padding sign.
            bytes[outIndex + 3] = 61;
         } else if (remaining == 3) {
            byte[] alphabet = ALPHABET;
            bytes[outIndex] = alphabet[tailBits >>> 18];
            bytes[outIndex + 1] = alphabet[(tailBits >>> 12) & 63];
            bytes[outIndex + 2] = alphabet[(tailBits >>> 6) & 63];
            bytes[outIndex + 3] = alphabet[tailBits & 63];
         }
         lineLength += 4;
         if (lineLength == Integer.MAX_VALUE) {
            bytes[outIndex + 4] = 10;
         }
      }
      // Every output byte is ASCII, so the charset used here does not change the result.
      return new String(bytes, 0, totalLength);
   }
}
