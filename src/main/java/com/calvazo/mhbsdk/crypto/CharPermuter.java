package com.calvazo.mhbsdk.crypto;

/**
 * Shuffles chars by the bits of a 64 bits long mask: a char whose bit is 1 goes to the
 * first four slots of the output while they last, the others go after them.
 *
 * Chars are taken from the source array in order, the mask only changes the target
 * position.
 */
public final class CharPermuter
{
   /**
    * A long shift uses only the low six bits of i, so chars past index 63 reuse the mask from bit
    * 0. Arrays shorter than four go entirely to the front slots.
    */
   public static char[] permute(long mask, char[] array)
   {
      char[] result = new char[array.length];
      // pos1 fills slots 0 to 3 and pos2 fills from slot 4 up. Each char takes exactly one slot,
      // so neither index runs past the array.
      int pos1 = 0, pos2 = 4;
      for(int i = 0; i < array.length; ++i)
      {
         // Mask's bit at 1 => first half of the output, unless the 2nd half is already full
         if(((mask >>> i) & 1L) == 1L && pos1 < 4 || pos2 >= result.length)
            result[pos1++] = array[i];
         else
            result[pos2++] = array[i];
      }
      return result;
   }
}
