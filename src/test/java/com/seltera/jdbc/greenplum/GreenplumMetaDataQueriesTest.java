/*
 * Checks the SQL text that GreenplumMetaDataQueries builds for each metadata call. Each test fills
 * numbered argument slots, calls the builder with a fresh MetaDataContext, and compares the
 * query's end, a fragment, or the whole text with expected SQL. The tests expect = for a plain
 * value and LIKE for a value with a wildcard in a pattern slot. A null slot leaves its filter out.
 * All tests share one static connection, so the reset before each test lets the quoting and
 * maxIndexKeys tests change its settings without affecting later tests.
 */
package com.seltera.jdbc.greenplum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltera.jdbc.greenplumbase.MetaDataArguments;
import com.seltera.jdbc.greenplumbase.MetaDataContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GreenplumMetaDataQueriesTest
{
  // One connection for all tests, as a driver has: its StringBuilder is handed from call to call.
  private static final GreenplumImplConnection connection = new GreenplumImplConnection();

  /**
   * Tests change these fields on a static, shared connection, so each test starts from these
   * values whatever ran before it; without the reset, a test that sets standardConformingStrings
   * false would change the quoting that later tests expect.
   */
  @BeforeEach
  void serverDefaults()
  {
    connection.standardConformingStrings = true;
    connection.noEscapePrefix = false;
    connection.maxIndexKeys = 32;
  }

  // Alternating slot numbers and values; MetaDataQueriesTest uses this and assertQuery too.
  static MetaDataArguments slots(Object... slotsAndValues)
  {
    // Twelve slots, 0 to 11, reach the highest slot the tests use, 11; any slot not named stays
    // null, which the tests treat as no filter.
    Object[] arguments = new Object[12];
    // Pairs are read two at a time, so slots(2, "shop", 3, "orders") puts shop in slot 2 and
    // orders in slot 3; each slot number must be an Integer for the cast, and an odd count of
    // arguments makes slotsAndValues[i + 1] throw.
    for (int i = 0; i < slotsAndValues.length; i += 2)
      arguments[(Integer) slotsAndValues[i]] = slotsAndValues[i + 1];
    return new MetaDataArguments(arguments);
  }

  static void assertQuery(String expectedEnd, String sql)
  {
    assertTrue(sql.startsWith("SELECT "), sql);
    // Only the tail is compared, so one expectation covers the filters and ordering without
    // restating the select list; Math.max keeps substring from getting a negative index when the
    // expected text is longer than the query, so that case fails as an unequal value showing the
    // whole query instead of throwing.
    assertEquals(expectedEnd, sql.substring(Math.max(0, sql.length() - expectedEnd.length())));
  }

  // The condition that the procedure-name pattern gives, as getProceduresQuery writes it.
  private static String procedureNameCondition(String pattern)
  {
    // Only slot 3 is set, so the name condition is the last filter before the ORDER BY.
    String sql = GreenplumMetaDataQueries.getProceduresQuery(connection, slots(3, pattern), new MetaDataContext());
    // The marker " AND p.proname " is 15 characters, so the cut starts at the second of the two
    // spaces after the column and ends before the 17-character " ORDER BY 1, 2, 3"; for "... AND
    // p.proname  = 'x' ORDER BY 1, 2, 3" it returns " = 'x'".
    return sql.substring(sql.indexOf(" AND p.proname ") + 15, sql.length() - " ORDER BY 1, 2, 3".length());
  }

  private static String tablesWithTypes(String[] types)
  {
    // Slot 4 carries the table-type names as a String array.
    return GreenplumMetaDataQueries.getTablesQuery(connection, slots(4, types), new MetaDataContext());
  }

  @Test
  void tables()
  {
    // The schema has no wildcard and is compared with =, the table has % and gets LIKE; with no
    // types given, this builder keeps relkinds r, v and m.
    assertQuery("'USAGE'::text) AND n.nspname  = 'shop' AND c.relname  LIKE 'cust%' AND c.relkind IN ('r','v','m') ORDER BY 4, 1, 2, 3",
        GreenplumMetaDataQueries.getTablesQuery(connection, slots(2, "shop", 3, "cust%"), new MetaDataContext()));
  }

  @Test
  void columns()
  {
    assertQuery(" AND n.nspname  = 'shop' AND c.relname  = 'orders' AND a.attname  LIKE 'id%' ORDER BY 1, 2, 3, 10",
        GreenplumMetaDataQueries.getColumnsQuery(connection, slots(2, "shop", 3, "orders", 4, "id%"), new MetaDataContext()));
  }

  @Test
  void procedures()
  {
    assertQuery("p.pronamespace=n.oid AND n.nspname  = 'shop' AND p.proname  LIKE 'get%' ORDER BY 1, 2, 3",
        GreenplumMetaDataQueries.getProceduresQuery(connection, slots(2, "shop", 3, "get%"), new MetaDataContext()));
  }

  @Test
  void procedureColumns()
  {
    assertQuery(" AND n.nspname  = 'shop' AND p.proname  = 'total' AND (CASE WHEN s.n=0 THEN ''::text WHEN p.proargnames[s.n] IS NULL THEN ''::text ELSE p.proargnames[s.n] END)  LIKE 'amount%' order by 1,2,3,8,7",
        GreenplumMetaDataQueries.getProcedureColumnsQuery(connection, slots(2, "shop", 3, "total", 4, "amount%"), new MetaDataContext()));
  }

  @Test
  void columnPrivilegesMatchSchemaAndTableExactly()
  {
    // The _ in shop_1 and order_items still gives =, since schema and table are matched exactly
    // and only the column name in slot 4 becomes LIKE; in tablePrivileges, by contrast, shop_
    // gives LIKE.
    assertQuery(" AND n.nspname  = 'shop_1' AND c.relname  = 'order_items' AND a.attname  LIKE 'id%' order by 4,7",
        GreenplumMetaDataQueries.getColumnPrivilegesQuery(connection, slots(2, "shop_1", 3, "order_items", 4, "id%"), new MetaDataContext()));
  }

  @Test
  void tablePrivileges()
  {
    assertQuery(" AND n.nspname  LIKE 'shop_' AND c.relname  = 'orders' order by 1,2,3,6",
        GreenplumMetaDataQueries.getTablePrivilegesQuery(connection, slots(2, "shop_", 3, "orders"), new MetaDataContext()));
  }

  @Test
  void primaryKeys()
  {
    String sql = GreenplumMetaDataQueries.getPrimaryKeysQuery(connection, slots(2, "shop", 3, "order_items"), new MetaDataContext());
    assertQuery("has_schema_privilege(n.oid,'USAGE') AND n.nspname  = 'shop' AND c.relname  = 'order_items'", sql);
    // The key sequence is the position within the key, not the column's attnum.
    assertTrue(sql.contains("a.attname as colnam,s.n as kseq,"), sql);
  }

  @Test
  void currentDatabase()
  {
    assertEquals("SELECT current_database()", GreenplumMetaDataQueries.getCurrentDatabaseQuery(connection, new MetaDataContext()));
  }

  @Test
  void schemas()
  {
    // The whole text is compared, so even the spacing before ORDER BY is fixed by this test.
    assertEquals("SELECT distinct nspname, null FROM pg_namespace WHERE nspname !~ 'pg_toast' AND nspname !~ 'pg_temp'ORDER BY 1, 2",
        GreenplumMetaDataQueries.getSchemasQuery(connection, new MetaDataContext()));
  }

  @Test
  void exportedKeys()
  {
    assertQuery("'USAGE') AND n.nspname  = 'shop' AND c.relname  = 'order_items' order by 5,6,7,9",
        GreenplumMetaDataQueries.getExportedKeysQuery(connection, slots(2, "shop", 3, "order_items"), new MetaDataContext()));
  }

  @Test
  void importedKeys()
  {
    // Imported keys take the foreign schema and table from slots 6 and 7 and filter fn and fc, not
    // n and c.
    assertQuery("'USAGE') AND fn.nspname  = 'shop' AND fc.relname  = 'order_items' order by 1,2,3,9",
        GreenplumMetaDataQueries.getImportedKeysQuery(connection, slots(6, "shop", 7, "order_items"), new MetaDataContext()));
  }

  @Test
  void crossReference()
  {
    // Slots 2 and 3 filter the primary side, slot 5 the catalog through current_database(), and
    // slots 6 and 7 the foreign side.
    assertQuery("'USAGE') AND n.nspname  = 'shop' AND c.relname  = 'orders' AND current_database()  = 'db' AND fn.nspname  = 'sales' AND fc.relname  = 'order_items' order by 5,6,7,9",
        GreenplumMetaDataQueries.getCrossReferenceQuery(connection, slots(2, "shop", 3, "orders", 5, "db", 6, "sales", 7, "order_items"), new MetaDataContext()));
  }

  @Test
  void versionColumnsFilterBothHalves()
  {
    // Version columns read schema and table from slots 10 and 11.
    String sql = GreenplumMetaDataQueries.getVersionColumnsQuery(connection, slots(10, "shop", 11, "order_items"), new MetaDataContext());
    // The first half of the UNION must carry the same filters as the tail, so both halves are
    // checked.
    assertTrue(sql.contains("'USAGE'::text)  AND n.nspname  = 'shop' AND c.relname  = 'order_items' UNION SELECT null,'oid'"), sql);
    assertQuery("c.relhasoids AND has_schema_privilege(n.oid, 'USAGE'::text) AND n.nspname  = 'shop' AND c.relname  = 'order_items'", sql);
  }

  @Test
  void primaryKeyColumns()
  {
    assertQuery(" AND namespace.nspname  = 'shop' AND reltable.relname  = 'order_items'ORDER BY 1",
        GreenplumMetaDataQueries.getPrimaryKeyColumnsQuery(connection, slots(10, "shop", 11, "order_items"), new MetaDataContext()));
  }

  @Test
  void indexInfoFiltersTheTablesAndTheTrailingUnion()
  {
    String sql = GreenplumMetaDataQueries.getIndexInfoQuery(connection, slots(2, "shop", 3, "order_items"), new MetaDataContext());
    // The filters must appear inside the subquery aliased w as well as at the end of the query.
    assertTrue(sql.contains(" AND n.nspname  = 'shop' AND c.relname  = 'order_items')w LEFT JOIN("), sql);
    // The rebuilt key arrays are 1-based, like the positions s.n.
    assertTrue(sql.contains("a.attnum=i.conkey[s.n]::int2 "), sql);
    assertQuery("WHERE c.relnamespace=n.oid  AND n.nspname  = 'shop' AND c.relname  = 'order_items' ORDER BY 4,7,6,8", sql);
  }

  @Test
  void patternConditionWithStandardConformingStrings()
  {
    // An escaped wildcard is compared with = in an E'' literal that keeps \_ single and doubles
    // any other backslash.
    assertEquals(" = E'cust\\_note'", procedureNameCondition("cust\\_note"));
    // In c\d\_e the lone backslash before d is doubled while \_ stays single, giving E'c\\d\_e'.
    assertEquals(" = E'c\\\\d\\_e'", procedureNameCondition("c\\d\\_e"));
    // An escaped backslash leaves the wildcard after it unescaped.
    assertEquals(" LIKE 'cust\\\\_note'", procedureNameCondition("cust\\\\_note"));
    // A quote is doubled, and with no backslash present no E prefix is written.
    assertEquals(" = 'o''brien'", procedureNameCondition("o'brien"));
    // With noEscapePrefix the same equality literal is written without E and its \_ unchanged.
    connection.noEscapePrefix = true;
    assertEquals(" = 'cust\\_note'", procedureNameCondition("cust\\_note"));
  }

  @Test
  void patternConditionWithoutStandardConformingStrings()
  {
    // Without standard_conforming_strings a backslash is special in a plain literal, so every
    // literal below carries E.
    connection.standardConformingStrings = false;
    // In an E'' literal \_ reads as _, so this equality compares with cust_note.
    assertEquals(" = E'cust\\_note'", procedureNameCondition("cust\\_note"));
    // The % makes this a pattern, so \_ is kept as a LIKE escape and its backslash doubled for the
    // literal: E'cust\\_note%' reads as cust\_note%.
    assertEquals(" LIKE E'cust\\\\_note%'", procedureNameCondition("cust\\_note%"));
    // o'brien\x has no wildcard: the quote and the backslash are both doubled, so the E literal
    // still reads as o'brien\x.
    assertEquals(" = E'o''brien\\\\x'", procedureNameCondition("o'brien\\x"));
    // Unscanned, a backslash before a wildcard is doubled too.
    assertQuery(" AND c.relname  = E'order\\\\_items'",
        GreenplumMetaDataQueries.getPrimaryKeysQuery(connection, slots(3, "order\\_items"), new MetaDataContext()));
  }

  @Test
  void tableTypes()
  {
    // An empty type array adds no relkind condition at all, not even the default IN list.
    assertQuery("'USAGE'::text) ORDER BY 4, 1, 2, 3", tablesWithTypes(new String[0]));
    // SYSTEM adds the pg_catalog term, TABLE adds r, VIEW adds v and m, and UNKNOWN adds nothing;
    // the chain ends with OR 0=1, which is false and adds no rows.
    assertQuery("'USAGE'::text) AND ((n.nspname='pg_catalog' AND c.relkind='r') OR c.relkind='r' OR c.relkind IN ('v','m') OR 0=1) ORDER BY 4, 1, 2, 3",
        tablesWithTypes(new String[] { "SYSTEM", "TABLE", "VIEW", "UNKNOWN" }));
  }

  @Test
  void maxIndexKeysBoundsTheKeyPositions()
  {
    connection.maxIndexKeys = 5;
    String sql = GreenplumMetaDataQueries.getPrimaryKeysQuery(connection, slots(), new MetaDataContext());
    // With maxIndexKeys 5 the key positions run from 1 to 5; slots() with no arguments leaves
    // every filter out.
    assertTrue(sql.contains("generate_series(1,5,1))s(n)"), sql);
  }
}
