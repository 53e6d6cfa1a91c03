package com.calvazo.mhbsdk.crypto;

/**
 * Multiply-with-carry step on two four-char arrays: x holds the values, y the carries.
 */
public final class CharMixer
{
   public static void scramble(char[] x, char[] y, int round)
   {
      // The largest value is 65535 * 32718 + 65535 = 2144239665, which still fits in an int.
      int product = x[(round + 3) % 4] * 32718 + y[(round + 2) % 4];
      // The remainder is taken modulo 65535, not 65536, so remainder never reaches 0xffff.
      char remainder = (char)(product % 65535);

      y[(round + 3) % 4] = (char)(product / 65535);
      x[(round + 3) % 4] = remainder;
   }

}
