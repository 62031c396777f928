// Stand-in for codec.base64.Base64Encoder (origin jar unknown): hands on to java.util.Base64.
package codec.base64;

import java.util.Base64;

public class Base64Encoder {
    public String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
