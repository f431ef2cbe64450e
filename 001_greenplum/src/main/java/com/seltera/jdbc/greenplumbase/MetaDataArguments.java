package com.seltera.jdbc.greenplumbase;

/**
 * The arguments of one metadata call in numbered slots: the array index is the slot number.
 */
public class MetaDataArguments
{
  private Object[] arguments;

  public MetaDataArguments(Object[] paramArrayOfObject)
  {
    this.arguments = paramArrayOfObject;
  }

  public Object getArgument(int paramInt)
  {
    return this.arguments[paramInt];
  }

  public void release()
  {
    this.arguments = null;
  }

  // get and finish are the names that MetaDataQueries calls.
  public Object get(int paramInt)
  {
    return getArgument(paramInt);
  }

  public void finish()
  {
    release();
  }
}
