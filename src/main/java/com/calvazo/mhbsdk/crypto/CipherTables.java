package com.calvazo.mhbsdk.crypto;

/**
 * The four 256-entry S-boxes that CharBlockCipher reads. The real tables are hidden data that this
 * project does not have, so these are plain zero-filled tables: what the cipher gives with them has
 * no meaning.
 */
final class CipherTables {
    static final CipherTables instance = new CipherTables();

    final int[][] sbox = new int[4][256];
}
