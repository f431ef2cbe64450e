package com.seltera.greenplumutil;

/**
 * Gives the query builders a string's characters as an array and the index of its first
 * character, for StringBuilder.append(char[], int, int).
 */
public class StringAccess
{
  // A String shares no array here, so the copy starts at index 0.
  public static char[] getChars(String string)
  {
    return string.toCharArray();
  }

  /**
   * Always 0, because getChars returns a fresh array that starts at the string's first character.
   */
  public static int getOffset(String string)
  {
    return 0;
  }
}
