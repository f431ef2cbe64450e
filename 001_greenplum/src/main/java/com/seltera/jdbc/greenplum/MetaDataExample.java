package com.seltera.jdbc.greenplum;

import com.seltera.jdbc.greenplumbase.MetaDataArguments;
import com.seltera.jdbc.greenplumbase.MetaDataContext;
import com.seltera.jdbc.greenplumbase.QueryStatus;

/**
 * Prints the table-listing SQL of both parts for a schema pattern and a table pattern; a missing
 * pattern is null, that is no filter.
 */
public class MetaDataExample
{
  public static void main(String[] paramArrayOfString)
  {
    GreenplumImplConnection localConnection = new GreenplumImplConnection();
    Object[] arrayOfObject = new Object[5];
    arrayOfObject[2] = paramArrayOfString.length > 0 ? paramArrayOfString[0] : null;
    arrayOfObject[3] = paramArrayOfString.length > 1 ? paramArrayOfString[1] : null;
    System.out.println(GreenplumMetaDataQueries.getTablesQuery(localConnection, new MetaDataArguments(arrayOfObject), new MetaDataContext()));
    System.out.println(MetaDataQueries.getTables(localConnection, new MetaDataArguments(arrayOfObject), new QueryStatus()));
  }
}
