package com.seltera.jdbc.greenplumbase;

/**
 * The arguments of one metadata call in numbered slots: the array index is the slot number.
 */
public class MetaDataArguments
{
  private Object[] arguments;

  public MetaDataArguments(Object[] arguments)
  {
    this.arguments = arguments;
  }

  public Object getArgument(int slot)
  {
    // An unset slot returns null. A slot past the array's end throws, and so does any read after
    // release, because the array is then null.
    return this.arguments[slot];
  }

  public void release()
  {
    this.arguments = null;
  }

  // get and finish are the names that MetaDataQueries calls.
  public Object get(int slot)
  {
    return getArgument(slot);
  }

  public void finish()
  {
    release();
  }
}
