// Stand-in for the private BriviTor key library (com.brivitor.redfingerkey): only the member this
// app calls. There is no real key here: a fixed 16-character placeholder (16 bytes, the AES-128
// key size AesEncryptor needs) that says what it is.
package com.brivitor.redfingerkey;

public final class BriviTorKey {
    private BriviTorKey() {
    }

    public static String briviTorKey() {
        return "STAND-IN_NOT_KEY";
    }
}
