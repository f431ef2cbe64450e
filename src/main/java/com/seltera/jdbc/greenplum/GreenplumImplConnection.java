package com.seltera.jdbc.greenplum;

/**
 * The connection state that the metadata query builders read: the server settings that decide
 * how a value is quoted and how many key positions are listed, and the one StringBuilder that
 * each query's text is built in. It opens no connection to a server.
 */
public class GreenplumImplConnection
{
  // The server's standard_conforming_strings: a backslash in '...' is an ordinary character.
  public boolean standardConformingStrings = true;
  // True where the server takes no E'' prefix.
  public boolean noEscapePrefix = false;
  // The server's max_index_keys.
  public int maxIndexKeys = 32;
  /**
   * One builder per connection. Each getStringBuilder call empties it, so a query's text must be
   * copied out before the next call.
   */
  private final StringBuilder stringBuilder = new StringBuilder();

  // Hands out the same StringBuilder each time, emptied, for the next query's text.
  public StringBuilder getStringBuilder()
  {
    this.stringBuilder.setLength(0);
    return this.stringBuilder;
  }
}
