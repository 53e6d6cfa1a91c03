package com.calvazo.mhbsdk.crypto;

/**
 * TEA-style rounds on two chars with a four-char key, run in the decrypting direction.
 */
public final class CharTeaCipher
{
   public static void rounds(char[] data, char k0, char k1, char k2, char k3)
   {
      // 0xe370 is 16 rounds of 0x9e37 in 16-bit arithmetic: 0x9e37 * 16 = 0x9e370, which becomes
      // 0xe370 as a char.
      char sum = (char)0xe370;
      for(int i = 0; i < 16; ++i)
      {
         // Compound assignment narrows to char, so each half wraps modulo 65536.
         data[1] -= (data[0] + sum) ^ ((data[0] << 4) + k2) ^ ((data[0] >>> 5) + k3);
         data[0] -= (data[1] + sum) ^ ((data[1] << 4) + k0) ^ ((data[1] >>> 5) + k1);
         sum -= 0x9e37;
      }
   }
}
