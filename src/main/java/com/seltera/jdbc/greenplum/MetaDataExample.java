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
  public static void main(String[] args)
  {
    GreenplumImplConnection connection = new GreenplumImplConnection();
    // Slots 2 and 3 carry the schema and table patterns. Slot 4 stays null, so getTables lists
    // plain tables and views with no type filter.
    Object[] arguments = new Object[5];
    arguments[2] = args.length > 0 ? args[0] : null;
    arguments[3] = args.length > 1 ? args[1] : null;
    System.out.println(GreenplumMetaDataQueries.getTablesQuery(connection, new MetaDataArguments(arguments), new MetaDataContext()));
    System.out.println(MetaDataQueries.getTables(connection, new MetaDataArguments(arguments), new QueryStatus()));
  }
}
