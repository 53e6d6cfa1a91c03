package com.calvazo.mhbsdk.ui;

/**
 * 以 SHA-1 為基礎，由種子產生 32 bytes(與 SHA-256 相同長度) 的偽隨機位元組。
 */
public final class Sha1Digest {
    /**
     * Slots 0..15 hold the current 64-byte block as big-endian ints and 16..79 the expanded
     * schedule. Slot 81 holds the bytes filled in the current block (0..63), and 82..86 hold the
     * chaining values H0..H4.
     */
    private transient int[] workWords;
    private transient long byteCount;
    /**
     * Slots 0..4 keep H0..H4 from before finalizing, 5..20 hold a second padding block, and 21..36
     * park the first block while the second is processed.
     */
    private transient int[] savedState;
    private transient byte[] digestBytes;
    /**
     * Index of the next unread byte in digestBytes. 20 means none are left.
     */
    private transient int outputPos;
    private transient long blockCounter;

    private transient int state; // 0:尚未提供種子，1:已提供種子，2:已輸出

    private Sha1Digest() {
        workWords = new int[87];
        workWords[82] = 0x67452301; // SHA-1 initial
        workWords[83] = 0xefcdab89; // digest states H0..H4
        workWords[84] = 0x98badcfe;
        workWords[85] = 0x10325476;
        workWords[86] = 0xc3d2e1f0;
        byteCount = 0L;
        savedState = new int[37];
        digestBytes = new byte[20]; // 一個區塊輸出的 160 位元
        outputPos = 20;
        blockCounter = 0L;
        state = 0;
    }

    private static final int[] padBits = { 0x80000000, 0x00800000, 0x00008000, 0x00000080 }; // 依最末 Integer 已填入的 byte 數，放置 0x80 填充位元
    private static final int[] bitOffsetsHigh = { 0, 40, 48, 56 }; // 區塊計數器右移的位元數，用來補滿最末未滿的 Integer
    private static final int[] byteShifts = { 0, 8, 16, 24 }; // 區塊計數器右移 0,8,16,24 bits(0,1,2,3 bytes)
    private static final int[] bitShiftsReversed = { 0, 24, 16, 8 }; // 區塊計數器左移 0,24,16,8 bits(0,3,2,1 bytes)
    private static final int[] maskTable = { 0xffffffff, 0x00ffffff, 0x0000ffff, 0x000000ff };

    /**
     * Each call uses a fresh instance, so the output depends only on the input bytes. Null throws.
     * An empty input still yields 32 bytes from padding and counter alone.
     */
    public static byte[] digest(byte[] input) {
        Sha1Digest sha1 = new Sha1Digest();

        if (input == null) {
            throw new NullPointerException("seed == null");
        }
        if (sha1.state == 2) { /* Restore the saved state if output was already produced. */
            System.arraycopy(sha1.savedState, 0, sha1.workWords, 82, 5);
        }
        sha1.state = 1;
        if (input.length != 0) {
            // Passes the index of the last byte, not the length.
            updateBlock(sha1.workWords, input, input.length - 1);
            sha1.byteCount += input.length;
        }

        byte[] out = new byte[32]; // 最終輸出陣列，使 byte 陣列長度和 SHA-256 相同
        sha1.finalizeDigest(out);

        return out;
    }

    /**
     * Finalise the computation of the pseudorandom bits.
     *
     * @param output the output buffer.
     */
    private void finalizeDigest(byte[] output) {

        // Word where the counter is written. For example, 5 bytes in the block gives (5 + 7) >> 2
        // = 3.
        int index = workWords[81] == 0 ? 0 // 沒有任何位元被加入
                : (workWords[81] + 7) >> 2; // 依已填入的 byte 數算出計數器的起始 Integer 位置
        if (state == 0) {
            throw new IllegalStateException("No seed supplied!");
        }
        if (state == 1) {
            System.arraycopy(workWords, 82, savedState, 0, 5);
            // Words 16 and 17 are cleared too because the counter and pad can spill past word 15
            // into them.
            for (int i = index + 3; i < 18; ++i) {
                workWords[i] = 0x00000000; // 清除其餘的 Integer
            }
            // For example, a 20-byte input gives 160 + 64 = 224.
            long lengthInBits = (byteCount << 3) + 64L; // 種子位元長度，再加上 64 bits 的區塊計數器
            // Below 48 bytes the length fits in words 14 and 15 of this block. Otherwise it goes
            // into the second block kept in savedState, whose words 14 and 15 are slots 19 and 20.
            if (workWords[81] < 48) {
                // 區塊剩餘空間足夠，只需處理一個區塊
                workWords[14] = (int) (lengthInBits >>> 32); // 放置 n bit 長度至
                // (14,15)index
                workWords[15] = (int) (lengthInBits);
            } else {
                // 需要再處理一區塊
                savedState[19] = (int) (lengthInBits >>> 32); // 放置 n bit 長度至 (19,20)index
                savedState[20] = (int) (lengthInBits);
            }
            outputPos = 20;
        }

        state = 2;

        /*
         * Copy some bytes that may already be available as a result of a previous call.
         */
        int copied = 0;
        // On a fresh instance outputPos is 20, so nothing is copied here.
        int count = (20 - outputPos) < 32 ? (20 - outputPos) : 32;
        if (count > 0) {
            System.arraycopy(digestBytes, outputPos, output, 0, count);
            outputPos += count;
            copied += count;
        }

        /* Has the digest been fully copied? */
        if (copied >= 32) {
            return;
        }

        /*
         * We need more bytes, so append the block counter and padding and run the compression function.
         */
        int off = workWords[81] & 3;
        // Each pass emits one 20-byte block. 32 bytes take two passes, 20 then 12, leaving 8
        // unread in digestBytes.
        do {
            /* Append the block counter and the padding bit. */
            if (off == 0) {
                workWords[index] = (int) (blockCounter >>> 32);
                workWords[index + 1] = (int) (blockCounter);
                workWords[index + 2] = padBits[0];
            } else {
                workWords[index] |= (int) ((blockCounter >>> bitOffsetsHigh[off]) & maskTable[off]);
                workWords[index + 1] = (int) (blockCounter >>> byteShifts[off]);
                workWords[index + 2] = (int) ((blockCounter << bitShiftsReversed[off]) | padBits[off]);
            }

            // Spill-over words 16 and 17 become the first two words of the second block.
            if (workWords[81] > 48) /* More than one block?! */ {
                savedState[5] = workWords[16];
                savedState[6] = workWords[17];
            }

            processBlock(workWords);

            if (workWords[81] > 48) /* Process the second block. */ {
                // The first block is parked and restored, so the next pass starts from the same
                // block contents.
                System.arraycopy(workWords, 0, savedState, 21, 16); // 將區塊內容放入 (21~36) index
                System.arraycopy(savedState, 5, workWords, 0, 16); // 將 savedState[5]~[20] 值放入
                // workWords[0]~[15]
                processBlock(workWords); // 再處理一次
                System.arraycopy(savedState, 21, workWords, 0, 16); // 將 savedState[21,36] 放回 workWords[0]
                // ~[15]
            }

            // H0..H4 are not reset, so each pass chains from the previous pass's result.
            blockCounter++; /* We now have that many blocks of output. */

            /* Copy the H[i] words into digestBytes. */
            int counter = 0;
            // Serialized big-endian, four bytes per word.
            for (int i = 0; i < 5;) {
                int temp = workWords[82 + i++];
                digestBytes[counter] = (byte) (temp >>> 24);
                digestBytes[counter + 1] = (byte) (temp >>> 16);
                digestBytes[counter + 2] = (byte) (temp >>> 8);
                digestBytes[counter + 3] = (byte) (temp);
                counter += 4;
            }
            outputPos = 0;

            /* Now copy what we can. */
            count = 20 < (32 - copied) ? 20 : (32 - copied);
            if (count > 0) {
                System.arraycopy(digestBytes, 0, output, copied, count);
                copied += count;
                outputPos += count;
            }
        } while (copied < 32);
    }

    /**
     * Carries out the SHA-1 compression function for one block of bytes.
     * <p>
     * 處理一個 64 bytes(16 個 Integer) 的區塊
     * </p>
     *
     * @param W the W expanded words.
     */
    private static void processBlock(final int[] W) {
        /* Our local caches of H0..H4. */
        int h0 = W[82];
        int h1 = W[83];
        int h2 = W[84];
        int h3 = W[85];
        int h4 = W[86];

        /* The first 16 words are filled. We need to expand. */
        for (int i = 16; i < 80; i++) {
            // Expansion overwrites W[16..79], including spill words 16 and 17, so callers must
            // save those first.
            int temp = W[i - 3] ^ W[i - 8] ^ W[i - 14] ^ W[i - 16];
            W[i] = (temp << 1) | (temp >>> 31);
        }

        /* The 80 words are now filled. Start the round loops. */
        {
            int A, B, C, D, E, T;
            for (int i = 0; i < 20;) {
                // Rounds are unrolled five at a time. int addition wraps mod 2^32 as SHA-1
                // requires. (x << 5) | (x >>> 27) and (x << 30) | (x >>> 2) are left rotations by
                // 5 and 30.
                T = ((h0 << 5) | (h0 >>> 27)) + ((h1 & h2) | ((~h1) & h3)) + (h4 + W[i++] + 0x5a827999);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = T;
                T = ((h0 << 5) | (h0 >>> 27)) + ((h1 & h2) | ((~h1) & h3)) + (h4 + W[i++] + 0x5a827999);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = T;
                T = ((h0 << 5) | (h0 >>> 27)) + ((h1 & h2) | ((~h1) & h3)) + (h4 + W[i++] + 0x5a827999);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = T;
                T = ((h0 << 5) | (h0 >>> 27)) + ((h1 & h2) | ((~h1) & h3)) + (h4 + W[i++] + 0x5a827999);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = T;
                T = ((h0 << 5) | (h0 >>> 27)) + ((h1 & h2) | ((~h1) & h3)) + (h4 + W[i++] + 0x5a827999);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = T;
            }
            for (int i = 20; i < 40;) {
                A = ((h0 << 5) | (h0 >>> 27)) + (h1 ^ h2 ^ h3) + (h4 + W[i++] + 0x6ed9eba1);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = A;
                B = ((h0 << 5) | (h0 >>> 27)) + (h1 ^ h2 ^ h3) + (h4 + W[i++] + 0x6ed9eba1);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = B;
                C = ((h0 << 5) | (h0 >>> 27)) + (h1 ^ h2 ^ h3) + (h4 + W[i++] + 0x6ed9eba1);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = C;
                D = ((h0 << 5) | (h0 >>> 27)) + (h1 ^ h2 ^ h3) + (h4 + W[i++] + 0x6ed9eba1);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = D;
                E = ((h0 << 5) | (h0 >>> 27)) + (h1 ^ h2 ^ h3) + (h4 + W[i++] + 0x6ed9eba1);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = E;
            }
            for (int i = 40; i < 60;) {
                // -1894007588 is the SHA-1 round constant 0x8f1bbcdc written as a signed int.
                T = ((h0 << 5) | (h0 >>> 27)) + ((h1 & h2) | (h1 & h3) | (h2 & h3)) + (h4 + W[i++] - 1894007588);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = T;
                T = ((h0 << 5) | (h0 >>> 27)) + ((h1 & h2) | (h1 & h3) | (h2 & h3)) + (h4 + W[i++] - 1894007588);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = T;
                T = ((h0 << 5) | (h0 >>> 27)) + ((h1 & h2) | (h1 & h3) | (h2 & h3)) + (h4 + W[i++] - 1894007588);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = T;
                T = ((h0 << 5) | (h0 >>> 27)) + ((h1 & h2) | (h1 & h3) | (h2 & h3)) + (h4 + W[i++] - 1894007588);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = T;
                T = ((h0 << 5) | (h0 >>> 27)) + ((h1 & h2) | (h1 & h3) | (h2 & h3)) + (h4 + W[i++] - 1894007588);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = T;
            }
            for (int i = 60; i < 80;) {
                // -899497514 is the SHA-1 round constant 0xca62c1d6 written as a signed int.
                T = ((h0 << 5) | (h0 >>> 27)) + (h1 ^ h2 ^ h3) + (h4 + W[i++] - 899497514);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = T;
                T = ((h0 << 5) | (h0 >>> 27)) + (h1 ^ h2 ^ h3) + (h4 + W[i++] - 899497514);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = T;
                T = ((h0 << 5) | (h0 >>> 27)) + (h1 ^ h2 ^ h3) + (h4 + W[i++] - 899497514);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = T;
                T = ((h0 << 5) | (h0 >>> 27)) + (h1 ^ h2 ^ h3) + (h4 + W[i++] - 899497514);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = T;
                T = ((h0 << 5) | (h0 >>> 27)) + (h1 ^ h2 ^ h3) + (h4 + W[i++] - 899497514);
                h4 = h3;
                h3 = h2;
                h2 = (h1 << 30) | (h1 >>> 2);
                h1 = h0;
                h0 = T;
            }
        }

        /* Store the new values of H0..H4 back to W[]. */
        W[82] += h0;
        // Adding back into H0..H4 makes this block's result the chaining input for the next.
        W[83] += h1;
        W[84] += h2;
        W[85] += h3;
        W[86] += h4;
    }

    /**
     * Updates the state of the <code>words</code> using the SHA-1 block function.
     *
     * @param input       the array of bytes.
     * @param inputOffset the index of the last byte to use.
     */
    private static void updateBlock(final int[] words, byte[] input, final int inputOffset) {

        // Number of full words already in the block.
        int index = words[81] >> 2; // 代表已有幾個 Integer
        int count = words[81] & 3; // 算出最末一個 Integer 已塞入幾個 byte，靠左塞入，剩餘尾端塞 0
        int offset = 0;
        int value;

        // Updated up front and kept modulo 64 because every full block is processed. For example,
        // 3 bytes followed by 6 more gives 9.
        words[81] = (words[81] + inputOffset + 1) & 0x3f; // 目前區塊已填入的 byte 數 (0~63)

        if (count != 0) {
            // 已有至少一個 byte 在末尾 Integer
            while ((offset <= inputOffset) && (count < 4)) {
                // 依計數會左移 24,16,8,0bits(3,2,1,0 bytes)
                words[index] |= ((value = (int) input[offset++]) & 0xff) << ((3 - count++) << 3);
            }

            if (count == 4) {
                // 已塞滿，換一個 Integer 裝
                if (++index == 16) // 若已達 64個 bytes 所組成的區塊
                {
                    index = 0;
                    processBlock(words);
                }
            }

            if (offset > inputOffset) // input 已裝完
            { // not enough bytes.
                return;
            }
        }

        // 末尾 Integer 已滿或為空，其餘 bytes 逐 Integer 存入
        int remaining = (inputOffset - offset + 1) >> 2;
        // Whole words are packed big-endian. Each 16th word completes a block, which is compressed
        // at once and refilled from word 0.
        for (int i = 0; i < remaining; i++) {
            words[index] = ((input[offset] & 0xff) << 24) | ((input[offset + 1] & 0xff) << 16) | ((input[offset + 2] & 0xff) << 8) | (input[offset + 3] & 0xff);
            offset += 4;

            if (++index >= 16) {
                index = 0;
                processBlock(words);
            }
        }

        // 尚有不足四 bytes(一個 Integer) 的 byte
        count = inputOffset - offset + 1;
        // Leftover bytes go left-aligned into one word. Assigning rather than OR-ing zeroes its
        // low bytes, which the OR in the next call relies on.
        if (count != 0) {
            value = (input[offset++] & 0xff) << 24;
            if (count != 1) {
                value |= (input[offset++] & 0xff) << 16;
                if (count != 2) {
                    value |= (input[offset++] & 0xff) << 8;
                }
            }

            words[index] = value;
        }
    }
}
