// Stand-in for codec.util.BytesEncoder, a Base64 encoder the app's request signer uses: standard
// Base64 with padding and no line breaks, handed on to java.util.Base64.
package codec.util;

import java.util.Base64;

public class BytesEncoder {

    public String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
