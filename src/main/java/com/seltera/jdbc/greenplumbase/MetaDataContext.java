package com.seltera.jdbc.greenplumbase;

/**
 * The state of one metadata call; a builder finishes it once the query text is built.
 */
public class MetaDataContext
{
  private boolean finished;

  public void finish()
  {
    // Finishing is one-way: nothing here clears the flag, so repeated calls change nothing.
    this.finished = true;
  }
}
