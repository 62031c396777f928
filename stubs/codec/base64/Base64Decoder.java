// Stand-in for codec.base64.Base64Decoder (origin jar unknown): hands on to java.util.Base64.
package codec.base64;

import java.util.Base64;

public class Base64Decoder {
    public byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
