package com.calvazo.mhbsdk.api;

public final class ApiUrl {

    private static char xorTable[] = {};
    private static long xorSeed = 5945942861601746133L;
    // Stepped by decrypt; no result depends on them.
    private static int callState = 0;
    private static int charState = 1;


    public static String LOGIN = decrypt(0, 26, '\u0000').intern() + decrypt(26, 23, '\u2F06').intern() ;

    public static String DATA_PRODUCTION = decrypt(0, 26, '\u0000').intern() + decrypt(49, 23, '\uDE0E').intern() ;

    public static String DOWNLOAD_REQUEST = decrypt(0, 26, '\u0000').intern() + decrypt(72, 23, '\u0000').intern() ;

    static {
        // decoded but never stored
        decrypt(0, 26, '\u0000').intern();
        decrypt(95, 23, '\uF4CA').intern();
        decrypt(0, 26, '\u0000').intern();
        decrypt(118, 23, '\u0000').intern();
    }

    public static String constantFour = decrypt(0, 26, '\u0000').intern() + decrypt(141, 23, '\u0000').intern() ;

    public static String constantFive = decrypt(0, 26, '\u0000').intern() + decrypt(164, 23, '\u0000').intern() ;

    public static String constantSix = decrypt(0, 26, '\u0000').intern() + decrypt(187, 23, '\u0000').intern() ;

    public static String constantSeven = decrypt(0, 26, '\u0000').intern() + decrypt(210, 23, '\u0000').intern() ;

    static {
        charState = (callState + 27) % 128;
    }

    // Decodes a slice of the xor table into a string
    private static String decrypt(int offset, int length, char seed) {
        if (xorTable.length == 0) return "";
        charState = (callState + 79) % 128;
        final char result[] = new char[length];
        callState = (charState + 57) % 128;
        for (int i = 0; i < length; i++) {
            charState = (callState + 5) % 128;
            result[i] = (char)(xorTable[offset + i] ^ i * xorSeed ^ seed);
        }
        return new String(result);
    }

}
