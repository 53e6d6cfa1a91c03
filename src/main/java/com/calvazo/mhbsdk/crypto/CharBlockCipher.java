/*
 * Decrypts or encrypts one four-char block in place with 16 Feistel rounds, 18 subkeys and a round
 * function over the four S-boxes of CipherTables.instance; the result is also returned as two
 * ints.
 */
package com.calvazo.mhbsdk.crypto;

/**
 * Feistel cipher over a block of four chars, using 18 subkeys.
 */
public final class CharBlockCipher
{
   public static int[] crypt(final char[] data, final int[] subKeys, final boolean encrypt)
   {
      // Build the 2x32bit initial value from the 4 char
      int n1 = (data[0] << 16) + data[1];
      int n2 = (data[2] << 16) + data[3];

      // Decryption runs the same rounds with the key order reversed, and the second reverse
      // restores the caller's array.
      if(!encrypt)
         reverse(subKeys);

      for(int i = 0; i < 16; ++i)
      {
         int iSubkey = n1 ^ subKeys[i];
         n1 = n2 ^ roundFunction(iSubkey);
         n2 = iSubkey;
      }

      n1 ^= subKeys[16];
      n2 ^= subKeys[17];

      int[] output = new int[]{n2, n1};
      data[0] = (char)(output[0] >>> 16);
      data[1] = (char)(output[0]);
      data[2] = (char)(output[1] >>> 16);
      data[3] = (char)(output[1]);

      if(!encrypt)
         reverse(subKeys);
      
      return output;
   }

   private static void reverse(int[] array)
   {
      for(int i = 0; i < array.length / 2; ++i)
      {
         int tmp = array[i];
         array[i] = array[array.length - i - 1];
         array[array.length - i - 1] = tmp;
      }
   }

   private static int roundFunction(int x)
   {
      CipherTables tables = CipherTables.instance;
      // Unsigned shifts keep every table index within 0 to 255, even for negative x.
      return (tables.sbox[0][x >>> 24] + tables.sbox[1][(x >>> 16) & 0xff]
         ^ tables.sbox[2][(x >>> 8) & 0xff]) + tables.sbox[3][x & 0xff];
   }
}
