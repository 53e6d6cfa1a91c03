/*
 * Runs the same Feistel network as CharBlockCipher but takes the round count, S-boxes and subkeys
 * as arguments, and writes the swapped halves into feistelRet.
 */
package com.calvazo.mhbsdk.crypto;

/**
 * Feistel network over two 32-bit halves; the round function mixes four S-box lookups.
 */
public final class FeistelCipher
{
   public static void feistelBlock(int n1, int n2, boolean encrypt, int nbrRounds, int[] subKeys, int[][] tSbox, int[] feistelRet)
   {
      if(!encrypt)
         reverse(subKeys);
      for(int i = 0; i < nbrRounds; ++i)
      {
         int iSubkey = n1 ^ subKeys[i];
         int T = (tSbox[0][iSubkey >>> 24] + tSbox[1][(iSubkey >>> 16) & 0xff] ^ tSbox[2][(iSubkey >>> 8) & 0xff]) + tSbox[3][iSubkey & 0xff];
         n1 = n2 ^ T;
         n2 = iSubkey;
      }
      // Rounds use subKeys[0] to subKeys[nbrRounds - 1] and the last two entries whiten the
      // halves; reversal pairs these up for decryption when the array holds nbrRounds + 2 entries.
      n1 ^= subKeys[subKeys.length-2];
      n2 ^= subKeys[subKeys.length-1];
      if(!encrypt)
         reverse(subKeys);
      feistelRet[0] = n2;
      feistelRet[1] = n1;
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
}
