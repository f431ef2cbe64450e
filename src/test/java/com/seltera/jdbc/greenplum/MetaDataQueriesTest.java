/*
 * Checks the SQL text that MetaDataQueries builds, passing a fresh QueryStatus to each call and
 * importing slots and assertQuery from GreenplumMetaDataQueriesTest, so slot layout and tail
 * comparison are the same. Most expected texts equal the Greenplum builder's. They differ in a few
 * places: here relkind defaults to r and v, VIEW maps to v alone, and under
 * standard_conforming_strings an equality literal keeps its backslash unescaped. The imported-keys
 * test here also sets slot 5.
 */
package com.seltera.jdbc.greenplum;

import static com.seltera.jdbc.greenplum.GreenplumMetaDataQueriesTest.assertQuery;
import static com.seltera.jdbc.greenplum.GreenplumMetaDataQueriesTest.slots;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltera.jdbc.greenplumbase.QueryStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MetaDataQueriesTest
{
	// One connection for all tests, as a driver has: its StringBuilder is handed from call to call.
	private static final GreenplumImplConnection connection = new GreenplumImplConnection();

	@BeforeEach
	void serverDefaults()
	{
		// matchConditionQuoting is the only test in this class that changes a setting, and it
		// changes only standardConformingStrings, so only that field is reset; this connection is
		// a separate instance from the one in GreenplumMetaDataQueriesTest.
		connection.standardConformingStrings = true;
	}

	private static String tablesWithTypes( String[] types )
	{
		// Slot 4 carries the type names, as in the Greenplum tests.
		return MetaDataQueries.getTables( connection, slots( 4, types ), new QueryStatus() );
	}

	@Test
	void tables()
	{
		// This builder's default relkind list is r and v, without m.
		assertQuery( "'USAGE'::text) AND n.nspname  = 'shop' AND c.relname  LIKE 'cust%' AND c.relkind IN ('r','v') ORDER BY 4, 1, 2, 3",
				MetaDataQueries.getTables( connection, slots( 2, "shop", 3, "cust%" ), new QueryStatus() ) );
	}

	@Test
	void columns()
	{
		assertQuery( " AND n.nspname  = 'shop' AND c.relname  = 'orders' AND a.attname  LIKE 'id%' ORDER BY 1, 2, 3, 10",
				MetaDataQueries.getColumns( connection, slots( 2, "shop", 3, "orders", 4, "id%" ), new QueryStatus() ) );
	}

	@Test
	void procedures()
	{
		assertQuery( "p.pronamespace=n.oid AND n.nspname  = 'shop' AND p.proname  LIKE 'get%' ORDER BY 1, 2, 3",
				MetaDataQueries.getProcedures( connection, slots( 2, "shop", 3, "get%" ), new QueryStatus() ) );
	}

	@Test
	void procedureColumns()
	{
		assertQuery( " AND n.nspname  = 'shop' AND p.proname  = 'total' AND (CASE WHEN s.n=0 THEN ''::text WHEN p.proargnames[s.n] IS NULL THEN ''::text ELSE p.proargnames[s.n] END)  LIKE 'amount%' order by 1,2,3,8,7",
				MetaDataQueries.getProcedureColumns( connection, slots( 2, "shop", 3, "total", 4, "amount%" ), new QueryStatus() ) );
	}

	@Test
	void columnPrivilegesMatchSchemaAndTableExactly()
	{
		// As with the Greenplum builder, schema and table stay = despite their _; only slot 4
		// becomes LIKE.
		assertQuery( " AND n.nspname  = 'shop_1' AND c.relname  = 'order_items' AND a.attname  LIKE 'id%' order by 4,7",
				MetaDataQueries.getColumnPrivileges( connection, slots( 2, "shop_1", 3, "order_items", 4, "id%" ), new QueryStatus() ) );
	}

	@Test
	void tablePrivileges()
	{
		// shop_ in slot 2 is a pattern here, so its _ gives LIKE.
		assertQuery( " AND n.nspname  LIKE 'shop_' AND c.relname  = 'orders' order by 1,2,3,6",
				MetaDataQueries.getTablePrivileges( connection, slots( 2, "shop_", 3, "orders" ), new QueryStatus() ) );
	}

	@Test
	void primaryKeys()
	{
		String sql = MetaDataQueries.getPrimaryKeys( connection, slots( 2, "shop", 3, "order_items" ), new QueryStatus() );
		// This query ends on the table filter, with no ORDER BY after it.
		assertQuery( "has_schema_privilege(n.oid,'USAGE') AND n.nspname  = 'shop' AND c.relname  = 'order_items'", sql );
		// The key sequence is the position within the key, not the column's attnum.
		assertTrue( sql.contains("a.attname as colnam,s.n as kseq,"), sql );
	}

	@Test
	void currentDatabase()
	{
		assertEquals( "SELECT current_database()", MetaDataQueries.getCurrentDatabase( connection, new QueryStatus() ) );
	}

	@Test
	void schemaNames()
	{
		// The whole text is compared, spacing included.
		assertEquals( "SELECT distinct nspname, null FROM pg_namespace WHERE nspname !~ 'pg_toast' AND nspname !~ 'pg_temp'ORDER BY 1, 2",
				MetaDataQueries.getSchemaNames( connection, new QueryStatus() ) );
	}

	@Test
	void exportedKeys()
	{
		assertQuery( "'USAGE') AND n.nspname  = 'shop' AND c.relname  = 'order_items' order by 5,6,7,9",
				MetaDataQueries.getExportedKeys( connection, slots( 2, "shop", 3, "order_items" ), new QueryStatus() ) );
	}

	@Test
	void importedKeys()
	{
		// Setting slot 5 adds the current_database() condition ahead of the foreign schema and
		// table filters from slots 6 and 7.
		assertQuery( "'USAGE') AND current_database()  = 'db' AND fn.nspname  = 'shop' AND fc.relname  = 'order_items' order by 1,2,3,9",
				MetaDataQueries.getImportedKeys( connection, slots( 5, "db", 6, "shop", 7, "order_items" ), new QueryStatus() ) );
	}

	@Test
	void crossReference()
	{
		assertQuery( "'USAGE') AND n.nspname  = 'shop' AND c.relname  = 'orders' AND current_database()  = 'db' AND fn.nspname  = 'sales' AND fc.relname  = 'order_items' order by 5,6,7,9",
				MetaDataQueries.getCrossReference( connection, slots( 2, "shop", 3, "orders", 5, "db", 6, "sales", 7, "order_items" ), new QueryStatus() ) );
	}

	@Test
	void versionColumnsFilterBothHalves()
	{
		String sql = MetaDataQueries.getVersionColumns( connection, slots( 10, "shop", 11, "order_items" ), new QueryStatus() );
		// Both halves of the UNION must carry the schema and table filters.
		assertTrue( sql.contains("'USAGE'::text)  AND n.nspname  = 'shop' AND c.relname  = 'order_items' UNION SELECT null,'oid'"), sql );
		assertQuery( "c.relhasoids AND has_schema_privilege(n.oid, 'USAGE'::text) AND n.nspname  = 'shop' AND c.relname  = 'order_items'", sql );
	}

	@Test
	void bestRowIdentifier()
	{
		// The best-row query reads slots 10 and 11 and filters namespace and reltable.
		assertQuery( " AND namespace.nspname  = 'shop' AND reltable.relname  = 'order_items'ORDER BY 1",
				MetaDataQueries.getBestRowIdentifier( connection, slots( 10, "shop", 11, "order_items" ), new QueryStatus() ) );
	}

	@Test
	void indexInfoFiltersTheTablesAndTheTrailingUnion()
	{
		String sql = MetaDataQueries.getIndexInfo( connection, slots( 2, "shop", 3, "order_items" ), new QueryStatus() );
		// The filters must appear inside the subquery aliased w as well as at the end of the
		// query.
		assertTrue( sql.contains(" AND n.nspname  = 'shop' AND c.relname  = 'order_items')w LEFT JOIN("), sql );
		// The rebuilt key arrays are 1-based, like the positions s.n.
		assertTrue( sql.contains("a.attnum=i.conkey[s.n]::int2 "), sql );
		assertQuery( "WHERE c.relnamespace=n.oid  AND n.nspname  = 'shop' AND c.relname  = 'order_items' ORDER BY 4,7,6,8", sql );
	}

	@Test
	void matchConditionQuoting()
	{
		// With standard_conforming_strings a backslash is ordinary in '...', so o'brien\x has only
		// its quote doubled and gets no E prefix.
		assertQuery( " AND p.proname  = 'o''brien\\x' ORDER BY 1, 2, 3",
				MetaDataQueries.getProcedures( connection, slots( 3, "o'brien\\x" ), new QueryStatus() ) );
		connection.standardConformingStrings = false;
		// Without standard_conforming_strings the backslash is doubled inside an E literal, and
		// the % turns = into LIKE.
		assertQuery( " AND p.proname  LIKE E'o''brien\\\\x%' ORDER BY 1, 2, 3",
				MetaDataQueries.getProcedures( connection, slots( 3, "o'brien\\x%" ), new QueryStatus() ) );
	}

	@Test
	void tableTypes()
	{
		// No types means no relkind condition.
		assertQuery( "'USAGE'::text) ORDER BY 4, 1, 2, 3", tablesWithTypes( new String[0] ) );
		// VIEW maps to c.relkind='v' alone here, where the Greenplum builder gives IN ('v','m');
		// UNKNOWN adds nothing before the false OR 0=1.
		assertQuery( "'USAGE'::text) AND ((n.nspname='pg_catalog' AND c.relkind='r') OR c.relkind='r' OR c.relkind='v' OR 0=1) ORDER BY 4, 1, 2, 3",
				tablesWithTypes( new String[] { "SYSTEM", "TABLE", "VIEW", "UNKNOWN" } ) );
	}
}
