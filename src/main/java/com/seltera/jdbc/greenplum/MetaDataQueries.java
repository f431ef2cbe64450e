/*
 * Builds SQL text for database metadata listings (tables, columns, functions, privileges, keys,
 * indexes, schemas) from PostgreSQL-style system catalogs, returned as a string and never executed
 * here. Each builder appends a fixed SELECT to the connection's StringBuilder, reads filter values
 * from MetaDataArguments by position, adds " AND <column>" plus a comparison from
 * appendMatchCondition for each non-null value, then usually an ORDER BY. appendMatchCondition
 * chooses = or LIKE and quotes the value according to the connection's standardConformingStrings
 * flag. Every builder that takes MetaDataArguments calls finish on it and then complete on the
 * status; the two without arguments call only complete, and buildProcedureColumnsQuery calls
 * neither.
 */
package com.seltera.jdbc.greenplum;

import com.seltera.greenplumutil.StringAccess;
import com.seltera.jdbc.greenplumbase.MetaDataArguments;
import com.seltera.jdbc.greenplumbase.QueryStatus;

/**
 * Holds only static builders and no fields, so calls share nothing beyond the connection passed to
 * each one.
 */
public class MetaDataQueries
{

	// Appends " = '...'" (or " LIKE '...'" for a pattern with wildcards) as a string literal to the query.
	private static void appendMatchCondition(StringBuilder q, String pattern, boolean standardConformingStrings, boolean isPattern)
	{
		int i;
		// The pattern must be non-null, since pattern.length() would throw NullPointerException;
		// every caller tests for null first and skips the whole condition. An empty pattern still
		// produces a comparison, against an empty literal such as " = ''".
		int len = pattern.length();
		// Characters are read directly from the array StringAccess returns, starting at the offset
		// it returns, for len positions.
		char[] ca = StringAccess.getChars(pattern);
		int off = StringAccess.getOffset(pattern);
		// Stays false unless the pattern test below switches it on.
		boolean like = false;

		// LIKE is chosen only when isPattern is true and the pattern holds '_' or '%'. With
		// isPattern false, "a_b" is compared with "=" and the underscore matches only
		// itself.
		if (isPattern && (pattern.indexOf('_') != -1 || pattern.indexOf('%') != -1))
		{
			like = true;
		}
		// The operator is written first, so the caller must already have appended the column
		// expression with a trailing space, e.g. " AND n.nspname " followed by " LIKE 'pub%'".
		if (like)
		{
			q.append(" LIKE ");
		}
		else
		{
			q.append(" = ");
		}
		// With standard-conforming strings the server treats backslash as an ordinary character,
		// so only the single quote needs escaping, by doubling it. Example: O'Brien becomes
		// 'O''Brien', and a\b stays 'a\b'.
		if (standardConformingStrings)
		{
			q.append('\'');
			for (i = 0; i < len; i++)
			{
				char ch = ca[off + i];
				if (ch == '\'')
				{
					// The extra quote is appended before the character itself, which produces the
					// doubled quote.
					q.append('\'');
				}
				q.append(ch);
			}
			q.append('\'');

		}
		else
		{
			// Otherwise the literal is written in escape-string form E'...', where backslash is an
			// escape character; doubling both backslash and quote keeps every input character
			// literal. Example: a\b'c becomes E'a\\b''c'.
			q.append('E');
			q.append('\'');
			// off is moved past the end, and the loop then reads off - len + i, which addresses
			// the same characters as ca[originalOffset + i] in the other branch.
			off += len;
			for (i = 0; i < len; i++)
			{
				char ch = ca[off - len + i];
				if (ch == '\\')
				{
					q.append('\\');
				}
				else if (ch == '\'')
				{
					q.append('\'');
				}
				q.append(ch);
			}
			q.append('\'');
		}
	}

	/**
	 * Builds the table listing: one row per relation on which the user holds at least one of seven
	 * table privileges, in a schema it may use. Argument 2 is a schema pattern, 3 a table-name
	 * pattern and 4 a String[] of type names. A null argument adds no filter.
	 */
	static String getTables( GreenplumImplConnection c, MetaDataArguments query, QueryStatus status )
	{
		// The query text is appended to this builder from the connection and turned into a String
		// by toString at the end.
		StringBuilder sb = c.getStringBuilder();

		// StringBuilder.append(char[], int, int) copies the given length of characters starting at
		// the offset. The array, the offset and the length all come from the same literal, so its
		// three copies must stay identical when edited. In the CASE, anything in pg_catalog
		// reports S before relkind is checked, so a catalog table is S rather than T. Relkinds
		// other than r and v give a null type.
		sb.append( StringAccess.getChars("SELECT null as cat,n.nspname as schema,c.relname as name,(CASE when(n.nspname='pg_catalog') then 'S' when(c.relkind='r') then 'T' when(c.relkind='v') then 'V'END) as type,d.description FROM pg_namespace n, pg_class c LEFT JOIN pg_description d ON (c.oid=d.objoid AND d.objsubid=0) WHERE n.oid=c.relnamespace AND(has_table_privilege(c.oid, 'SELECT') OR has_table_privilege(c.oid,'INSERT') OR has_table_privilege(c.oid,'UPDATE') OR has_table_privilege(c.oid,'DELETE') OR has_table_privilege(c.oid,'RULE') OR has_table_privilege(c.oid,'REFERENCES') OR has_table_privilege(c.oid,'TRIGGER')) AND has_schema_privilege(n.oid, 'USAGE'::text)"),
								   StringAccess.getOffset("SELECT null as cat,n.nspname as schema,c.relname as name,(CASE when(n.nspname='pg_catalog') then 'S' when(c.relkind='r') then 'T' when(c.relkind='v') then 'V'END) as type,d.description FROM pg_namespace n, pg_class c LEFT JOIN pg_description d ON (c.oid=d.objoid AND d.objsubid=0) WHERE n.oid=c.relnamespace AND(has_table_privilege(c.oid, 'SELECT') OR has_table_privilege(c.oid,'INSERT') OR has_table_privilege(c.oid,'UPDATE') OR has_table_privilege(c.oid,'DELETE') OR has_table_privilege(c.oid,'RULE') OR has_table_privilege(c.oid,'REFERENCES') OR has_table_privilege(c.oid,'TRIGGER')) AND has_schema_privilege(n.oid, 'USAGE'::text)"),
								   "SELECT null as cat,n.nspname as schema,c.relname as name,(CASE when(n.nspname='pg_catalog') then 'S' when(c.relkind='r') then 'T' when(c.relkind='v') then 'V'END) as type,d.description FROM pg_namespace n, pg_class c LEFT JOIN pg_description d ON (c.oid=d.objoid AND d.objsubid=0) WHERE n.oid=c.relnamespace AND(has_table_privilege(c.oid, 'SELECT') OR has_table_privilege(c.oid,'INSERT') OR has_table_privilege(c.oid,'UPDATE') OR has_table_privilege(c.oid,'DELETE') OR has_table_privilege(c.oid,'RULE') OR has_table_privilege(c.oid,'REFERENCES') OR has_table_privilege(c.oid,'TRIGGER')) AND has_schema_privilege(n.oid, 'USAGE'::text)".length() );

		// The casts expect a String, a String and a String[]. A non-null value of any other type
		// throws ClassCastException.
		String schemaPattern = (String) query.get( 2 );

		String tableNamePattern = (String) query.get( 3 );
		String[] types = (String[]) query.get( 4 );


		// Both patterns use LIKE when they contain _ or %. For example, schema "pub%" gives " AND
		// n.nspname LIKE 'pub%'", while "public" gives " AND n.nspname = 'public'".
		if( null != schemaPattern )
		{
			sb.append( StringAccess.getChars(" AND n.nspname "), StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length() );
			appendMatchCondition( sb, schemaPattern, c.standardConformingStrings, true );
		}

		if( null != tableNamePattern )
		{
			sb.append( StringAccess.getChars(" AND c.relname "), StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length() );
			appendMatchCondition( sb, tableNamePattern, c.standardConformingStrings, true );
		}

		// With no type list, the result is limited to ordinary tables and views, relkind r and v.
		if( types == null )
		{
			sb.append(" AND c.relkind IN ('r','v')");
		}
		else
		{
			// addAnd records whether the opening " AND (" has been written. The first entry opens
			// the group and each later entry is joined with " OR ", so every entry adds exactly
			// one term.
			boolean addAnd = false;
			for( int i = 0; i < types.length; i++ )
			{
				// SYSTEM and SYSTEM TABLE are treated alike and limit the result to tables in
				// pg_catalog. The comparison is exact and case-sensitive, so "table" falls to the
				// last branch. A null element makes equals throw NullPointerException.
				if( types[i].equals("SYSTEM") || types[i].equals("SYSTEM TABLE"))
				{
					if( addAnd )
					{
						sb.append(" OR ");
					}
					else
					{
						sb.append(" AND (");
						addAnd = true;
					}
					sb.append("(n.nspname='pg_catalog' AND c.relkind='r')");
				}
				else if( types[i].equals("TABLE") )
				{
					if( addAnd )
					{
						sb.append(" OR ");
					}
					else
					{
						sb.append(" AND (");
						addAnd = true;
					}
					sb.append("c.relkind='r'");
				}
				else if( types[i].equals("VIEW") )
				{
					if( addAnd )
					{
						sb.append(" OR ");
					}
					else
					{
						sb.append(" AND (");
						addAnd = true;
					}
					sb.append("c.relkind='v'");
				}
				else
				{
					// Any unrecognised name adds the always-false term 0=1. It matches no rows but
					// keeps the OR group well formed, so a list of only unknown names returns
					// nothing. Example: {"TABLE","FOO"} gives " AND (c.relkind='r' OR 0=1)".
					if( addAnd )
					{
						sb.append(" OR ");
					}
					else
					{
						sb.append(" AND (");
						addAnd = true;
					}
					sb.append("0=1");
				}
			}
			// An empty array leaves addAnd false, so neither a parenthesis nor any type filter is
			// added. A null array, by contrast, restricts the result to r and v.
			if( addAnd )
			{
				sb.append(')');
			}
		}

		// Rows are ordered by select-list positions 4, 1, 2, 3: type, then the null catalog,
		// schema and name.
		sb.append( StringAccess.getChars(" ORDER BY 4, 1, 2, 3"), StringAccess.getOffset(" ORDER BY 4, 1, 2, 3"), " ORDER BY 4, 1, 2, 3".length() );

		// These two calls come after the last get on the arguments, the same order every
		// argument-taking builder here keeps.
		query.finish();
		status.complete();

		return sb.toString();
	}

	/**
	 * Builds a per-column listing from pg_attribute joined to type,
	 * namespace, description and default. Arguments 2, 3 and 4 are schema, table and column
	 * patterns.
	 */
	static String getColumns( GreenplumImplConnection connection, MetaDataArguments query, QueryStatus status )
	{
		StringBuilder sb = connection.getStringBuilder();

		// a.attnum>0 leaves out system columns. The two LEFT JOINs keep columns that have no
		// description or no default, with null in those fields. Only tables and views are listed,
		// through relkind r and v.
		sb.append( StringAccess.getChars("SELECT null as cat,n.nspname as schema,c.relname as name,a.attname as colname,a.atttypid as datatype,a.attlen as datatypesize,a.atttypmod as digits,d.description,f.adsrc as default,a.attnum as ordinal FROM pg_catalog.pg_type q,pg_catalog.pg_namespace n,pg_catalog.pg_class c,pg_catalog.pg_attribute a LEFT JOIN pg_catalog.pg_description d ON (a.attrelid=d.objoid AND a.attnum=d.objsubid) LEFT JOIN pg_catalog.pg_attrdef f ON (a.attrelid=f.adrelid AND a.attnum=f.adnum) WHERE a.attnum>0 AND c.oid=a.attrelid AND n.oid=c.relnamespace AND a.atttypid=q.oid AND c.relkind in ('r','v') AND has_schema_privilege(n.oid, 'USAGE')"),
					StringAccess.getOffset("SELECT null as cat,n.nspname as schema,c.relname as name,a.attname as colname,a.atttypid as datatype,a.attlen as datatypesize,a.atttypmod as digits,d.description,f.adsrc as default,a.attnum as ordinal FROM pg_catalog.pg_type q,pg_catalog.pg_namespace n,pg_catalog.pg_class c,pg_catalog.pg_attribute a LEFT JOIN pg_catalog.pg_description d ON (a.attrelid=d.objoid AND a.attnum=d.objsubid) LEFT JOIN pg_catalog.pg_attrdef f ON (a.attrelid=f.adrelid AND a.attnum=f.adnum) WHERE a.attnum>0 AND c.oid=a.attrelid AND n.oid=c.relnamespace AND a.atttypid=q.oid AND c.relkind in ('r','v') AND has_schema_privilege(n.oid, 'USAGE')"),
					"SELECT null as cat,n.nspname as schema,c.relname as name,a.attname as colname,a.atttypid as datatype,a.attlen as datatypesize,a.atttypmod as digits,d.description,f.adsrc as default,a.attnum as ordinal FROM pg_catalog.pg_type q,pg_catalog.pg_namespace n,pg_catalog.pg_class c,pg_catalog.pg_attribute a LEFT JOIN pg_catalog.pg_description d ON (a.attrelid=d.objoid AND a.attnum=d.objsubid) LEFT JOIN pg_catalog.pg_attrdef f ON (a.attrelid=f.adrelid AND a.attnum=f.adnum) WHERE a.attnum>0 AND c.oid=a.attrelid AND n.oid=c.relnamespace AND a.atttypid=q.oid AND c.relkind in ('r','v') AND has_schema_privilege(n.oid, 'USAGE')".length() );

		String schema  = (String) query.get( 2 );
		String table = (String) query.get( 3 );
		String column   = (String) query.get( 4 );

		// Each of the three conditions is the column expression followed by appendMatchCondition
		// with isPattern true, and each is skipped when its argument is null.
		if( schema != null )
		{
			sb.append( StringAccess.getChars(" AND n.nspname "), StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length() );
			appendMatchCondition( sb, schema, connection.standardConformingStrings, true );
		}
		if( table != null )
		{
			sb.append( StringAccess.getChars(" AND c.relname "), StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length() );
			appendMatchCondition( sb, table, connection.standardConformingStrings, true );
		}
		if( column != null )
		{
			sb.append( StringAccess.getChars(" AND a.attname "), StringAccess.getOffset(" AND a.attname "), " AND a.attname ".length() );
			appendMatchCondition( sb, column, connection.standardConformingStrings, true );
		}

		// Sorted by catalog, schema and table, then by position 10, the attnum ordinal, so the
		// columns of one table come out in their defined order.
		sb.append( StringAccess.getChars(" ORDER BY 1, 2, 3, 10"), StringAccess.getOffset(" ORDER BY 1, 2, 3, 10"), " ORDER BY 1, 2, 3, 10".length() );

		query.finish();
		status.complete();
		return sb.toString();
	}

	/**
	 * Lists functions from pg_proc with their schema, optional comment and return type oid.
	 * Argument 2 is a schema pattern and 3 a function-name pattern, and either may switch to LIKE.
	 */
	static String getProcedures( GreenplumImplConnection connection, MetaDataArguments query, QueryStatus status )
	{
		StringBuilder sb = connection.getStringBuilder();
		// The LEFT JOIN with objsubid=0 attaches the function's own description and leaves remarks
		// null where none exists. This query has no has_schema_privilege test.
		sb.append( StringAccess.getChars("SELECT null as cat,nspname as schema,proname as name,d.description as remarks,prorettype as type FROM pg_catalog.pg_namespace n,pg_catalog.pg_proc p left join pg_catalog.pg_description d on (p.oid=d.objoid and d.objsubid=0) WHERE p.pronamespace=n.oid"),
					StringAccess.getOffset("SELECT null as cat,nspname as schema,proname as name,d.description as remarks,prorettype as type FROM pg_catalog.pg_namespace n,pg_catalog.pg_proc p left join pg_catalog.pg_description d on (p.oid=d.objoid and d.objsubid=0) WHERE p.pronamespace=n.oid"),
					"SELECT null as cat,nspname as schema,proname as name,d.description as remarks,prorettype as type FROM pg_catalog.pg_namespace n,pg_catalog.pg_proc p left join pg_catalog.pg_description d on (p.oid=d.objoid and d.objsubid=0) WHERE p.pronamespace=n.oid".length() );

		String schemaPattern=(String)query.get(2);
		String procedureNamePattern=(String)query.get(3);

		if( null != schemaPattern )
		{
			sb.append( StringAccess.getChars(" AND n.nspname "), StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length() );
			appendMatchCondition(sb, schemaPattern, connection.standardConformingStrings, true);
		}

		if( null != procedureNamePattern )
		{
			sb.append( StringAccess.getChars(" AND p.proname "), StringAccess.getOffset(" AND p.proname "), " AND p.proname ".length() );
			appendMatchCondition(sb, procedureNamePattern, connection.standardConformingStrings, true);
		}

		// Ordered by catalog, schema and name. Functions sharing a name in one schema have no
		// further sort key.
		sb.append( StringAccess.getChars(" ORDER BY 1, 2, 3"), StringAccess.getOffset(" ORDER BY 1, 2, 3"), " ORDER BY 1, 2, 3".length() );

		query.finish();
		status.complete();
		return sb.toString();
	}

	/**
	 * Builds the parameter listing for functions without touching MetaDataArguments or
	 * QueryStatus, so it takes plain strings. getProcedureColumns supplies them and makes the
	 * finish and complete calls. Any pattern may be null to skip its filter.
	 */
	static String buildProcedureColumnsQuery(GreenplumImplConnection c, String schemaPattern, String procedureNamePattern, String columnNamePattern)
	{
		StringBuilder sb = c.getStringBuilder();

		// s holds 0 plus 1 through max_index_keys, and each function is joined to every position.
		// Position 0 is the return value: empty name, coltype 5, type prorettype. Other positions
		// are parameters: coltype 1 when proargmodes is null, otherwise 1, 4 or 2 for modes i, o
		// and b, and 0 for any other mode. proargtypes is zero-based, hence s.n-1, while
		// proargnames and proallargtypes are read at s.n. The final condition drops positions past
		// the parameter count, so a two-argument function yields positions 0, 1 and 2.
		sb.append( StringAccess.getChars("SELECT null as cat,n.nspname as schema,p.proname as name,(CASE WHEN s.n=0 THEN ''::text WHEN p.proargnames[s.n] IS NULL THEN ''::text ELSE p.proargnames[s.n] END) as colname,(CASE WHEN s.n=0 THEN 5 WHEN p.proargmodes is null THEN 1 ELSE CASE p.proargmodes[s.n] WHEN 'i' THEN 1 WHEN 'o' THEN 4 WHEN 'b' THEN 2 ELSE 0 END END)::int2 as coltype,(case when s.n=0 then p.prorettype when p.proargmodes is null then p.proargtypes[s.n-1] else p.proallargtypes[s.n] end) as datatype,s.n as position, p.oid FROM pg_catalog.pg_type q,pg_catalog.pg_proc p,pg_catalog.pg_namespace n,(SELECT 0 UNION select x.s from generate_series(1,current_setting('max_index_keys')::int,1) as x(s))s(n)WHERE q.oid=(CASE WHEN s.n=0 THEN p.prorettype WHEN p.proargmodes is null THEN p.proargtypes[s.n-1] ELSE p.proallargtypes[s.n] END) AND n.oid=p.pronamespace AND has_schema_privilege(n.oid,'USAGE') AND (CASE WHEN p.proargmodes is null THEN p.pronargs ELSE array_upper(p.proargmodes,1) END)>=s.n"),
					StringAccess.getOffset("SELECT null as cat,n.nspname as schema,p.proname as name,(CASE WHEN s.n=0 THEN ''::text WHEN p.proargnames[s.n] IS NULL THEN ''::text ELSE p.proargnames[s.n] END) as colname,(CASE WHEN s.n=0 THEN 5 WHEN p.proargmodes is null THEN 1 ELSE CASE p.proargmodes[s.n] WHEN 'i' THEN 1 WHEN 'o' THEN 4 WHEN 'b' THEN 2 ELSE 0 END END)::int2 as coltype,(case when s.n=0 then p.prorettype when p.proargmodes is null then p.proargtypes[s.n-1] else p.proallargtypes[s.n] end) as datatype,s.n as position, p.oid FROM pg_catalog.pg_type q,pg_catalog.pg_proc p,pg_catalog.pg_namespace n,(SELECT 0 UNION select x.s from generate_series(1,current_setting('max_index_keys')::int,1) as x(s))s(n)WHERE q.oid=(CASE WHEN s.n=0 THEN p.prorettype WHEN p.proargmodes is null THEN p.proargtypes[s.n-1] ELSE p.proallargtypes[s.n] END) AND n.oid=p.pronamespace AND has_schema_privilege(n.oid,'USAGE') AND (CASE WHEN p.proargmodes is null THEN p.pronargs ELSE array_upper(p.proargmodes,1) END)>=s.n"),
					"SELECT null as cat,n.nspname as schema,p.proname as name,(CASE WHEN s.n=0 THEN ''::text WHEN p.proargnames[s.n] IS NULL THEN ''::text ELSE p.proargnames[s.n] END) as colname,(CASE WHEN s.n=0 THEN 5 WHEN p.proargmodes is null THEN 1 ELSE CASE p.proargmodes[s.n] WHEN 'i' THEN 1 WHEN 'o' THEN 4 WHEN 'b' THEN 2 ELSE 0 END END)::int2 as coltype,(case when s.n=0 then p.prorettype when p.proargmodes is null then p.proargtypes[s.n-1] else p.proallargtypes[s.n] end) as datatype,s.n as position, p.oid FROM pg_catalog.pg_type q,pg_catalog.pg_proc p,pg_catalog.pg_namespace n,(SELECT 0 UNION select x.s from generate_series(1,current_setting('max_index_keys')::int,1) as x(s))s(n)WHERE q.oid=(CASE WHEN s.n=0 THEN p.prorettype WHEN p.proargmodes is null THEN p.proargtypes[s.n-1] ELSE p.proallargtypes[s.n] END) AND n.oid=p.pronamespace AND has_schema_privilege(n.oid,'USAGE') AND (CASE WHEN p.proargmodes is null THEN p.pronargs ELSE array_upper(p.proargmodes,1) END)>=s.n".length() );

		if (schemaPattern != null)
		{
			sb.append( StringAccess.getChars(" AND n.nspname "), StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length() );
			appendMatchCondition(sb, schemaPattern, c.standardConformingStrings, true);
		}
		if (procedureNamePattern != null) {
			sb.append( StringAccess.getChars(" AND p.proname "), StringAccess.getOffset(" AND p.proname "), " AND p.proname ".length() );
			appendMatchCondition(sb, procedureNamePattern, c.standardConformingStrings, true);
		}
		// The filter repeats the colname CASE expression because a select-list alias cannot be
		// used in WHERE. The return-value row has an empty name, so it matches only an empty
		// pattern or a LIKE such as %.
		if (columnNamePattern != null) {
			sb.append( StringAccess.getChars(" AND (CASE WHEN s.n=0 THEN ''::text WHEN p.proargnames[s.n] IS NULL THEN ''::text ELSE p.proargnames[s.n] END) "), StringAccess.getOffset(" AND (CASE WHEN s.n=0 THEN ''::text WHEN p.proargnames[s.n] IS NULL THEN ''::text ELSE p.proargnames[s.n] END) "), " AND (CASE WHEN s.n=0 THEN ''::text WHEN p.proargnames[s.n] IS NULL THEN ''::text ELSE p.proargnames[s.n] END) ".length() );
			appendMatchCondition(sb, columnNamePattern, c.standardConformingStrings, true);
		}
		// Ordered by catalog, schema and name, then position 8 (p.oid) to keep same-named
		// functions apart, then position 7, so the return-value row 0 comes before that function's
		// parameters.
		sb.append( StringAccess.getChars(" order by 1,2,3,8,7"), StringAccess.getOffset(" order by 1,2,3,8,7"), " order by 1,2,3,8,7".length() );

		return sb.toString();
	}

	/**
	 * Arguments 2, 3 and 4 are passed in order as the schema, procedure and column patterns.
	 * finish and complete follow the build, after all three are read.
	 */
	static String getProcedureColumns(GreenplumImplConnection connection, MetaDataArguments query, QueryStatus status) {
		String sql = buildProcedureColumnsQuery(connection, (String) query.get(2),  (String) query.get( 3 ), (String) query.get( 4 ));
		query.finish();
		status.complete();

		return sql;
	}

	/**
	 * Lists column privileges: one row per column, grantor, grantee and privilege type admitted by
	 * the ACL conditions. Dropped columns and system columns are left out by attnum>0 and NOT
	 * attisdropped.
	 */
	static String getColumnPrivileges( GreenplumImplConnection connection, MetaDataArguments query, QueryStatus status )
	{
		StringBuilder sb = connection.getStringBuilder();
		// The VALUES list p supplies seven privilege names. o pairs each user with each group that
		// lists it, or with a null group through the LEFT JOIN, and each candidate is tested with
		// aclcontains against c.relacl. makeaclitem with TRUE tests the grant option and yields
		// YES or NO. The grantor shows _SYSTEM when grantor and grantee are the same user.
		// DISTINCT collapses rows repeated when a user belongs to several groups, since grosysid
		// is not selected.
		sb.append( StringAccess.getChars("SELECT DISTINCT null,n.nspname,c.relname,a.attname,CASE WHEN u.usename=o.usename THEN '_SYSTEM'::text ELSE u.usename END,o.usename,p.type,CASE WHEN aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,TRUE))THEN'YES'::text ELSE'NO'::text END FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n,pg_catalog.pg_user u,(SELECT z.usename,z.usesysid,x.grosysid FROM pg_catalog.pg_user z LEFT JOIN pg_catalog.pg_group x ON z.usesysid=ANY(x.grolist)) o,(VALUES ('SELECT'),('DELETE'),('INSERT'),('UPDATE'),('REFERENCES'),('RULE'),('TRIGGER'))p(type),pg_catalog.pg_attribute a WHERE a.attnum>0 and NOT a.attisdropped and a.attrelid = c.oid and c.relnamespace=n.oid and (c.relkind in('r','v') and (c.relowner=o.usesysid and u.usesysid=c.relowner) or (aclcontains(c.relacl,makeaclitem(0,u.usesysid,p.type,FALSE)) or aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,FALSE)) or aclcontains(c.relacl,makeaclitem(o.grosysid,u.usesysid,p.type,FALSE))))"),
									StringAccess.getOffset("SELECT DISTINCT null,n.nspname,c.relname,a.attname,CASE WHEN u.usename=o.usename THEN '_SYSTEM'::text ELSE u.usename END,o.usename,p.type,CASE WHEN aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,TRUE))THEN'YES'::text ELSE'NO'::text END FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n,pg_catalog.pg_user u,(SELECT z.usename,z.usesysid,x.grosysid FROM pg_catalog.pg_user z LEFT JOIN pg_catalog.pg_group x ON z.usesysid=ANY(x.grolist)) o,(VALUES ('SELECT'),('DELETE'),('INSERT'),('UPDATE'),('REFERENCES'),('RULE'),('TRIGGER'))p(type),pg_catalog.pg_attribute a WHERE a.attnum>0 and NOT a.attisdropped and a.attrelid = c.oid and c.relnamespace=n.oid and (c.relkind in('r','v') and (c.relowner=o.usesysid and u.usesysid=c.relowner) or (aclcontains(c.relacl,makeaclitem(0,u.usesysid,p.type,FALSE)) or aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,FALSE)) or aclcontains(c.relacl,makeaclitem(o.grosysid,u.usesysid,p.type,FALSE))))"),
									"SELECT DISTINCT null,n.nspname,c.relname,a.attname,CASE WHEN u.usename=o.usename THEN '_SYSTEM'::text ELSE u.usename END,o.usename,p.type,CASE WHEN aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,TRUE))THEN'YES'::text ELSE'NO'::text END FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n,pg_catalog.pg_user u,(SELECT z.usename,z.usesysid,x.grosysid FROM pg_catalog.pg_user z LEFT JOIN pg_catalog.pg_group x ON z.usesysid=ANY(x.grolist)) o,(VALUES ('SELECT'),('DELETE'),('INSERT'),('UPDATE'),('REFERENCES'),('RULE'),('TRIGGER'))p(type),pg_catalog.pg_attribute a WHERE a.attnum>0 and NOT a.attisdropped and a.attrelid = c.oid and c.relnamespace=n.oid and (c.relkind in('r','v') and (c.relowner=o.usesysid and u.usesysid=c.relowner) or (aclcontains(c.relacl,makeaclitem(0,u.usesysid,p.type,FALSE)) or aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,FALSE)) or aclcontains(c.relacl,makeaclitem(o.grosysid,u.usesysid,p.type,FALSE))))".length() );

		String schema=(String) query.get( 2 );
		String table=(String) query.get( 3 );
		String column=(String) query.get( 4 );

		if( null != schema )
		{
			sb.append( StringAccess.getChars(" AND n.nspname "), StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length() );
			// Schema and table are matched exactly (false), so '_' and '%' in them are literal.
			// The column name below is a pattern.
			appendMatchCondition(sb, schema, connection.standardConformingStrings, false);
		}

		if( null != table )
		{
			sb.append( StringAccess.getChars(" AND c.relname "), StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length() );
			appendMatchCondition(sb, table, connection.standardConformingStrings, false);
		}

		if( null != column )
		{
			sb.append( StringAccess.getChars(" AND a.attname "), StringAccess.getOffset(" AND a.attname "), " AND a.attname ".length() );
			appendMatchCondition(sb, column, connection.standardConformingStrings, true);
		}

		// Ordered by column name (position 4), then privilege type (position 7).
		sb.append( StringAccess.getChars(" order by 4,7"), StringAccess.getOffset(" order by 4,7"), " order by 4,7".length() );

		query.finish();
		status.complete();

		return sb.toString();
	}

	/**
	 * The table-level counterpart of the column privilege listing. It uses the same user, group
	 * and privilege cross product without pg_attribute, giving one row per table, grantor, grantee
	 * and privilege. Arguments 2 and 3 are schema and table patterns and switch to LIKE when they
	 * contain _ or %.
	 */
	static String getTablePrivileges( GreenplumImplConnection connection, MetaDataArguments query, QueryStatus status )
	{
		StringBuilder sb = connection.getStringBuilder();
		sb.append( StringAccess.getChars("SELECT null as Cat,n.nspname as Schema,c.relname as Name,CASE WHEN u.usename=o.usename THEN'_SYSTEM'::text ELSE u.usename END as GRANTOR,o.usename as GRANTEE,p.type as Privi,CASE WHEN aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,TRUE))THEN'YES'::text ELSE'NO'::text END as Grantable FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n,pg_catalog.pg_user u,(SELECT z.usename,z.usesysid,x.grosysid FROM pg_catalog.pg_user z LEFT JOIN pg_catalog.pg_group x ON z.usesysid=ANY(x.grolist))o,(VALUES ('SELECT'),('DELETE'),('INSERT'),('UPDATE'),('REFERENCES'),('RULE'),('TRIGGER'))p(type)WHERE c.relnamespace=n.oid AND(c.relkind in('r','v')AND(c.relowner=o.usesysid AND u.usesysid=c.relowner) OR (aclcontains(c.relacl,makeaclitem(0,u.usesysid,p.type,FALSE))OR aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,FALSE))OR aclcontains(c.relacl,makeaclitem(o.grosysid,u.usesysid,p.type,FALSE))))"),
									StringAccess.getOffset("SELECT null as Cat,n.nspname as Schema,c.relname as Name,CASE WHEN u.usename=o.usename THEN'_SYSTEM'::text ELSE u.usename END as GRANTOR,o.usename as GRANTEE,p.type as Privi,CASE WHEN aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,TRUE))THEN'YES'::text ELSE'NO'::text END as Grantable FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n,pg_catalog.pg_user u,(SELECT z.usename,z.usesysid,x.grosysid FROM pg_catalog.pg_user z LEFT JOIN pg_catalog.pg_group x ON z.usesysid=ANY(x.grolist))o,(VALUES ('SELECT'),('DELETE'),('INSERT'),('UPDATE'),('REFERENCES'),('RULE'),('TRIGGER'))p(type)WHERE c.relnamespace=n.oid AND(c.relkind in('r','v')AND(c.relowner=o.usesysid AND u.usesysid=c.relowner) OR (aclcontains(c.relacl,makeaclitem(0,u.usesysid,p.type,FALSE))OR aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,FALSE))OR aclcontains(c.relacl,makeaclitem(o.grosysid,u.usesysid,p.type,FALSE))))"),
									"SELECT null as Cat,n.nspname as Schema,c.relname as Name,CASE WHEN u.usename=o.usename THEN'_SYSTEM'::text ELSE u.usename END as GRANTOR,o.usename as GRANTEE,p.type as Privi,CASE WHEN aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,TRUE))THEN'YES'::text ELSE'NO'::text END as Grantable FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n,pg_catalog.pg_user u,(SELECT z.usename,z.usesysid,x.grosysid FROM pg_catalog.pg_user z LEFT JOIN pg_catalog.pg_group x ON z.usesysid=ANY(x.grolist))o,(VALUES ('SELECT'),('DELETE'),('INSERT'),('UPDATE'),('REFERENCES'),('RULE'),('TRIGGER'))p(type)WHERE c.relnamespace=n.oid AND(c.relkind in('r','v')AND(c.relowner=o.usesysid AND u.usesysid=c.relowner) OR (aclcontains(c.relacl,makeaclitem(0,u.usesysid,p.type,FALSE))OR aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,FALSE))OR aclcontains(c.relacl,makeaclitem(o.grosysid,u.usesysid,p.type,FALSE))))".length() );

		String schema=(String) query.get( 2 );
		String table=(String) query.get( 3 );

		if( schema!= null )
		{
			sb.append( StringAccess.getChars(" AND n.nspname "), StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length() );
			appendMatchCondition(sb, schema, connection.standardConformingStrings, true);
		}

		if( table != null )
		{
			sb.append( StringAccess.getChars(" AND c.relname "), StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length() );
			appendMatchCondition(sb, table, connection.standardConformingStrings, true);
		}

		// Ordered by catalog, schema, table and then privilege (position 6, Privi).
		sb.append( StringAccess.getChars(" order by 1,2,3,6"), StringAccess.getOffset(" order by 1,2,3,6"), " order by 1,2,3,6".length() );

		query.finish();
		status.complete();

		return sb.toString();
	}

	/**
	 * Lists the columns of each primary-key constraint, one row per key position, together with
	 * the constraint name. Arguments 2 and 3 give the schema and table names.
	 */
	static String getPrimaryKeys( GreenplumImplConnection connection, MetaDataArguments query, QueryStatus status )
	{
		StringBuilder sb = connection.getStringBuilder();
		// s numbers key positions 1 to max_index_keys. i.conkey[s.n] is null past the end of the
		// key array, so the equality fails there and only real positions remain. Example: a key on
		// (a, b) gives kseq 1 for a and 2 for b.
		sb.append( StringAccess.getChars("SELECT null as cat,n.nspname as schema,c.relname as name,a.attname as colnam,s.n as kseq,i.conname as kname FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c,pg_catalog.pg_attribute a,pg_catalog.pg_constraint i,(SELECT * FROM generate_series(1,current_setting('max_index_keys')::int,1))s(n) WHERE c.oid=i.conrelid AND n.oid=c.relnamespace AND i.contype='p' AND a.attrelid=i.conrelid AND a.attnum=i.conkey[s.n] AND (NOT a.attisdropped) AND has_schema_privilege(n.oid,'USAGE')"),
					StringAccess.getOffset("SELECT null as cat,n.nspname as schema,c.relname as name,a.attname as colnam,s.n as kseq,i.conname as kname FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c,pg_catalog.pg_attribute a,pg_catalog.pg_constraint i,(SELECT * FROM generate_series(1,current_setting('max_index_keys')::int,1))s(n) WHERE c.oid=i.conrelid AND n.oid=c.relnamespace AND i.contype='p' AND a.attrelid=i.conrelid AND a.attnum=i.conkey[s.n] AND (NOT a.attisdropped) AND has_schema_privilege(n.oid,'USAGE')"),
					"SELECT null as cat,n.nspname as schema,c.relname as name,a.attname as colnam,s.n as kseq,i.conname as kname FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c,pg_catalog.pg_attribute a,pg_catalog.pg_constraint i,(SELECT * FROM generate_series(1,current_setting('max_index_keys')::int,1))s(n) WHERE c.oid=i.conrelid AND n.oid=c.relnamespace AND i.contype='p' AND a.attrelid=i.conrelid AND a.attnum=i.conkey[s.n] AND (NOT a.attisdropped) AND has_schema_privilege(n.oid,'USAGE')".length() );

		String owner   = (String) query.get( 2 );
		String table   = (String) query.get( 3 );

		if( owner != null )
		{
			sb.append( StringAccess.getChars(" AND n.nspname "), StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length() );
			// Schema and table are matched exactly (false), never with LIKE.
			appendMatchCondition(sb, owner, connection.standardConformingStrings, false);
		}

		if( table != null )
		{
			sb.append( StringAccess.getChars(" AND c.relname "), StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length() );
			appendMatchCondition(sb, table, connection.standardConformingStrings, false);
		}

		// No ORDER BY is appended here, so row order is left to the server.
		query.finish();
		status.complete();

		return sb.toString();
	}

	/**
	 * Takes no MetaDataArguments, so only the status is completed. The query returns a single row
	 * with the connected database's name.
	 */
	static String getCurrentDatabase( GreenplumImplConnection connection, QueryStatus status )
	{
		StringBuilder sb = connection.getStringBuilder();
		sb.append( StringAccess.getChars("SELECT current_database()"), StringAccess.getOffset("SELECT current_database()"), "SELECT current_database()".length() );

		status.complete();

		return sb.toString();
	}

	static String getSchemaNames( GreenplumImplConnection connection, QueryStatus status )
	{
		StringBuilder sb = connection.getStringBuilder();
		// !~ is a regular-expression non-match and is not anchored, so any schema name that
		// contains pg_toast or pg_temp anywhere is dropped, e.g. pg_toast_temp_1 and pg_temp_3.
		// The second column is a constant null.
		sb.append( StringAccess.getChars("SELECT distinct nspname, null FROM pg_namespace WHERE nspname !~ 'pg_toast' AND nspname !~ 'pg_temp'"),
					StringAccess.getOffset("SELECT distinct nspname, null FROM pg_namespace WHERE nspname !~ 'pg_toast' AND nspname !~ 'pg_temp'"),
					"SELECT distinct nspname, null FROM pg_namespace WHERE nspname !~ 'pg_toast' AND nspname !~ 'pg_temp'".length() );
		// Appended with no leading space. The closing quote of 'pg_temp' still separates the
		// tokens.
		sb.append( StringAccess.getChars("ORDER BY 1, 2"), StringAccess.getOffset("ORDER BY 1, 2"), "ORDER BY 1, 2".length() );

		status.complete();

		return sb.toString();
	}

	static String getExportedKeys( GreenplumImplConnection connection, MetaDataArguments query, QueryStatus status )
	{
		// Aliases without f describe the referenced side (n, c, a) and those with f the
		// referencing side (fn, fc, fa). f is the foreign-key constraint, and pr is the referenced
		// table's primary key, LEFT-joined so pkkname is null if there is none. s walks key
		// positions 1 to max_index_keys and pairs confkey[s.n] with conkey[s.n]. Positions past
		// the key's end give null and drop out.
		StringBuilder sb = connection.getStringBuilder();
		// Update and delete actions map 'c','r','n','a','d' to 0,1,2,3,4. The defer column is 7
		// when the constraint is not deferrable, 5 when it is initially deferred, and 6 otherwise.
		sb.append( StringAccess.getChars("SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN 'c' THEN 0 WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN 'c' THEN 0WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype='p'),(SELECT * FROM generate_series(1,current_setting('max_index_keys')::int,1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype='f' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,'USAGE')"),
					StringAccess.getOffset("SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN 'c' THEN 0 WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN 'c' THEN 0WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype='p'),(SELECT * FROM generate_series(1,current_setting('max_index_keys')::int,1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype='f' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,'USAGE')"),
					"SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN 'c' THEN 0 WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN 'c' THEN 0WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype='p'),(SELECT * FROM generate_series(1,current_setting('max_index_keys')::int,1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype='f' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,'USAGE')".length() );

		// Arguments 2 and 3 filter the referenced (primary-key) side. Both are matched exactly,
		// never with LIKE.
		String primOwner     = (String) query.get( 2 );
		String primTable     = (String) query.get( 3 );

		// Each filter is the aliased column followed by appendMatchCondition, and is skipped when
		// its argument is null.
		if( primOwner != null )
		{
			sb.append( StringAccess.getChars(" AND n.nspname "), StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length() );
			appendMatchCondition(sb, primOwner, connection.standardConformingStrings, false);
		}

		if( primTable != null )
		{
			sb.append( StringAccess.getChars(" AND c.relname "), StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length() );
			appendMatchCondition(sb, primTable, connection.standardConformingStrings, false);
		}

		// Ordered by fkcat, fkschema, fkname and kseq (positions 5, 6, 7, 9), so rows are grouped
		// by referencing table and then by key position.
		sb.append( StringAccess.getChars(" order by 5,6,7,9"), StringAccess.getOffset(" order by 5,6,7,9"), " order by 5,6,7,9".length() );

		query.finish();
		status.complete();

		return sb.toString();
	}

	/**
	 * Uses the same foreign-key query as getExportedKeys. Here arguments 5, 6 and 7 filter the
	 * referencing side through fn and fc.
	 */
	static String getImportedKeys( GreenplumImplConnection connection, MetaDataArguments query, QueryStatus status )
	{
		StringBuilder sb = connection.getStringBuilder();
		// The SQL text is identical to the text in getExportedKeys and getCrossReference. An edit
		// to one copy has to be repeated in the other two to keep the three listings returning the
		// same columns.
		sb.append( StringAccess.getChars("SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN 'c' THEN 0 WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN 'c' THEN 0WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype='p'),(SELECT * FROM generate_series(1,current_setting('max_index_keys')::int,1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype='f' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,'USAGE')"),
					StringAccess.getOffset("SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN 'c' THEN 0 WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN 'c' THEN 0WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype='p'),(SELECT * FROM generate_series(1,current_setting('max_index_keys')::int,1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype='f' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,'USAGE')"),
					"SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN 'c' THEN 0 WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN 'c' THEN 0WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype='p'),(SELECT * FROM generate_series(1,current_setting('max_index_keys')::int,1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype='f' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,'USAGE')".length() );


		// Argument 5 is compared with current_database(), so it acts as a catalog filter. Any name
		// other than the connected database makes the WHERE false for every row.
		String foreignCatalog=(String) query.get( 5 );
		String foreignSchema=(String) query.get( 6 );
		String foreignTable=(String) query.get( 7 );

		if( foreignCatalog != null )
		{
			sb.append( StringAccess.getChars(" AND current_database() "), StringAccess.getOffset(" AND current_database() "), " AND current_database() ".length() );
			appendMatchCondition(sb, foreignCatalog, connection.standardConformingStrings, false);
		}

		if( foreignSchema != null )
		{
			sb.append( StringAccess.getChars(" AND fn.nspname "), StringAccess.getOffset(" AND fn.nspname "), " AND fn.nspname ".length() );
			appendMatchCondition(sb, foreignSchema, connection.standardConformingStrings, false);
		}

		if( foreignTable != null )
		{
			sb.append( StringAccess.getChars(" AND fc.relname "), StringAccess.getOffset(" AND fc.relname "), " AND fc.relname ".length() );
			appendMatchCondition(sb, foreignTable, connection.standardConformingStrings, false);
		}

		// Ordered by pkcat, pkschema, pkname and kseq (positions 1, 2, 3, 9), so rows are grouped
		// by referenced table.
		sb.append( StringAccess.getChars(" order by 1,2,3,9"), StringAccess.getOffset(" order by 1,2,3,9"), " order by 1,2,3,9".length() );
		query.finish();
		status.complete();

		return sb.toString();
	}

	/**
	 * Describes the pseudo-columns xmin and oid as version columns. The schema and table names
	 * come from arguments 10 and 11 and are matched exactly.
	 */
	static String getVersionColumns( GreenplumImplConnection connection, MetaDataArguments query, QueryStatus status )
	{
		StringBuilder sb = connection.getStringBuilder();
		// Every output column is a constant. The catalog join only decides whether a row appears
		// at all, that is, whether some visible table matches the filters.
		sb.append( StringAccess.getChars("SELECT null as scope,'xmin' as name,4::int2 as type,'integer' as typname,10 as size,4 as length,0::int2 as digits,2::int2 as pseudo FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n WHERE c.relnamespace = n.oid AND has_schema_privilege(n.oid, 'USAGE'::text) "),
					StringAccess.getOffset("SELECT null as scope,'xmin' as name,4::int2 as type,'integer' as typname,10 as size,4 as length,0::int2 as digits,2::int2 as pseudo FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n WHERE c.relnamespace = n.oid AND has_schema_privilege(n.oid, 'USAGE'::text) "),
					"SELECT null as scope,'xmin' as name,4::int2 as type,'integer' as typname,10 as size,4 as length,0::int2 as digits,2::int2 as pseudo FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n WHERE c.relnamespace = n.oid AND has_schema_privilege(n.oid, 'USAGE'::text) ".length() );

		String schema	= (String) query.get( 10 );
		String table	= (String) query.get( 11 );

		// The filters are appended once for each half of the UNION because each SELECT has its own
		// WHERE. Without the second copy, the oid row would appear whenever any visible table
		// anywhere has OIDs.
		if( schema  != null )
		{
			sb.append( StringAccess.getChars(" AND n.nspname "), StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length() );
			appendMatchCondition(sb, schema, connection.standardConformingStrings, false);
		}

		if( table != null )
		{
			sb.append( StringAccess.getChars(" AND c.relname "), StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length() );
			appendMatchCondition(sb, table, connection.standardConformingStrings, false);
		}

		// UNION, unlike UNION ALL, removes duplicate rows. Each half yields the same constant row
		// for every matching table, so the result has at most two rows. Example: three matching
		// tables, one of them with OIDs, give one xmin row and one oid row.
		sb.append( StringAccess.getChars(" UNION "), StringAccess.getOffset(" UNION "), " UNION ".length() );
		// The second half contributes the oid row only for tables whose relhasoids is true.
		sb.append( StringAccess.getChars("SELECT null,'oid',4::int2,'oid',10,4,0::int2,2::int2 FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n WHERE c.relnamespace = n.oid AND c.relhasoids AND has_schema_privilege(n.oid, 'USAGE'::text)"),
					StringAccess.getOffset("SELECT null,'oid',4::int2,'oid',10,4,0::int2,2::int2 FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n WHERE c.relnamespace = n.oid AND c.relhasoids AND has_schema_privilege(n.oid, 'USAGE'::text)"),
					"SELECT null,'oid',4::int2,'oid',10,4,0::int2,2::int2 FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n WHERE c.relnamespace = n.oid AND c.relhasoids AND has_schema_privilege(n.oid, 'USAGE'::text)".length() );

		if( schema  != null )
		{
			sb.append( StringAccess.getChars(" AND n.nspname "), StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length() );
			appendMatchCondition(sb, schema, connection.standardConformingStrings, false);
		}

		if( table != null )
		{
			sb.append( StringAccess.getChars(" AND c.relname "), StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length() );
			appendMatchCondition(sb, table, connection.standardConformingStrings, false);
		}

		query.finish();
		status.complete();

		return sb.toString();
	}

	/**
	 * Returns the columns of a table's primary-key index as its row identifier, with type oid,
	 * length and typmod. The schema and table come from arguments 10 and 11 and are matched
	 * exactly.
	 */
	static String getBestRowIdentifier( GreenplumImplConnection connection, MetaDataArguments query, QueryStatus status )
	{
		StringBuilder sb = connection.getStringBuilder();
		// information_schema._pg_expandarray turns indkey into one (x, n) record per key element,
		// so joining attr.attnum to (i.keys).x gives one row per indexed column. WHERE
		// i.indisprimary keeps only the primary index. The fragment ends in spaces so the AND
		// filters can follow it directly.
		sb.append( StringAccess.getChars("SELECT null as cat, attr.attname, attr.atttypid, attr.attlen,attr.atttypmod FROM pg_catalog.pg_class reltable JOIN pg_catalog.pg_attribute attr ON (reltable.oid = attr.attrelid) JOIN pg_catalog.pg_namespace namespace ON (reltable.relnamespace = namespace.oid)    JOIN (SELECT index.indexrelid, index.indrelid, index.indisprimary,  information_schema._pg_expandarray(index.indkey) AS keys FROM pg_catalog.pg_index index) i ON (attr.attnum = (i.keys).x AND attr.attrelid = i.indrelid) WHERE i.indisprimary  "),
					StringAccess.getOffset("SELECT null as cat, attr.attname, attr.atttypid, attr.attlen,attr.atttypmod FROM pg_catalog.pg_class reltable JOIN pg_catalog.pg_attribute attr ON (reltable.oid = attr.attrelid) JOIN pg_catalog.pg_namespace namespace ON (reltable.relnamespace = namespace.oid)    JOIN (SELECT index.indexrelid, index.indrelid, index.indisprimary,  information_schema._pg_expandarray(index.indkey) AS keys FROM pg_catalog.pg_index index) i ON (attr.attnum = (i.keys).x AND attr.attrelid = i.indrelid) WHERE i.indisprimary  "),
					"SELECT null as cat, attr.attname, attr.atttypid, attr.attlen,attr.atttypmod FROM pg_catalog.pg_class reltable JOIN pg_catalog.pg_attribute attr ON (reltable.oid = attr.attrelid) JOIN pg_catalog.pg_namespace namespace ON (reltable.relnamespace = namespace.oid)    JOIN (SELECT index.indexrelid, index.indrelid, index.indisprimary,  information_schema._pg_expandarray(index.indkey) AS keys FROM pg_catalog.pg_index index) i ON (attr.attnum = (i.keys).x AND attr.attrelid = i.indrelid) WHERE i.indisprimary  ".length() );

		String schema	= (String) query.get( 10 );
		String table	= (String) query.get( 11 );

		if( schema  != null )
		{
			sb.append( StringAccess.getChars(" AND namespace.nspname "), StringAccess.getOffset(" AND namespace.nspname "), " AND namespace.nspname ".length() );
			appendMatchCondition(sb, schema, connection.standardConformingStrings, false);
		}

		if( table != null )
		{
			sb.append( StringAccess.getChars(" AND reltable.relname "), StringAccess.getOffset(" AND reltable.relname "), " AND reltable.relname ".length() );
			appendMatchCondition(sb, table, connection.standardConformingStrings, false);
		}

		// No separating space is added. It follows either a closing quote or the trailing spaces
		// of the base text, and either way ORDER stays a separate token.
		sb.append( StringAccess.getChars("ORDER BY 1"), StringAccess.getOffset("ORDER BY 1"), "ORDER BY 1".length() );

		query.finish();
		status.complete();

		return sb.toString();
	}

	/**
	 * Uses the same foreign-key query as getExportedKeys. Arguments 2 and 3 filter the
	 * referenced side, and arguments 5, 6 and 7 filter the referencing side.
	 */
	static String getCrossReference( GreenplumImplConnection connection, MetaDataArguments query, QueryStatus status )
	{
		StringBuilder sb = connection.getStringBuilder();
		sb.append( StringAccess.getChars("SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN 'c' THEN 0 WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN 'c' THEN 0WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype='p'),(SELECT * FROM generate_series(1,current_setting('max_index_keys')::int,1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype='f' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,'USAGE')"),
					StringAccess.getOffset("SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN 'c' THEN 0 WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN 'c' THEN 0WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype='p'),(SELECT * FROM generate_series(1,current_setting('max_index_keys')::int,1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype='f' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,'USAGE')"),
					"SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN 'c' THEN 0 WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN 'c' THEN 0WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype='p'),(SELECT * FROM generate_series(1,current_setting('max_index_keys')::int,1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype='f' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,'USAGE')".length() );

		// The five filters are independent and all match exactly. With every argument null, the
		// query lists every foreign key whose referenced schema is usable.
		String schema   = (String) query.get( 2 );
		String table   = (String) query.get( 3 );
		String foreignCatalog = (String) query.get( 5 );
		String foreignSchema = (String) query.get( 6 );
		String foreignTable = (String) query.get( 7 );

		if( schema != null )
		{
			sb.append( StringAccess.getChars(" AND n.nspname "), StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length() );
			appendMatchCondition(sb, schema, connection.standardConformingStrings, false);
		}

		if( table != null )
		{
			sb.append( StringAccess.getChars(" AND c.relname "), StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length() );
			appendMatchCondition(sb, table, connection.standardConformingStrings, false);
		}

		// As in getImportedKeys, argument 5 is compared with current_database(), so a different
		// catalog name returns no rows.
		if( foreignCatalog != null )
		{
			sb.append( StringAccess.getChars(" AND current_database() "), StringAccess.getOffset(" AND current_database() "), " AND current_database() ".length() );
			appendMatchCondition(sb, foreignCatalog, connection.standardConformingStrings, false);
		}

		if( foreignSchema != null )
		{
			sb.append( StringAccess.getChars(" AND fn.nspname "), StringAccess.getOffset(" AND fn.nspname "), " AND fn.nspname ".length() );
			appendMatchCondition(sb, foreignSchema, connection.standardConformingStrings, false);
		}

		if( foreignTable != null )
		{
			sb.append( StringAccess.getChars(" AND fc.relname "), StringAccess.getOffset(" AND fc.relname "), " AND fc.relname ".length() );
			appendMatchCondition(sb, foreignTable, connection.standardConformingStrings, false);
		}

		// Same ordering as the exported-key listing: referencing catalog, schema, table and key
		// position.
		sb.append( StringAccess.getChars(" order by 5,6,7,9"), StringAccess.getOffset(" order by 5,6,7,9"), " order by 5,6,7,9".length() );

		query.finish();
		status.complete();

		return sb.toString();
	}

	/**
	 * Lists, per table, the columns of its indexes and check constraints, plus one placeholder row
	 * per table. Arguments 2 and 3 are schema and table names, matched exactly.
	 */
	static String getIndexInfo( GreenplumImplConnection connection, MetaDataArguments query, QueryStatus status )
	{
		StringBuilder sb = connection.getStringBuilder();
		// The base text ends inside subquery w, the list of candidate tables, so the schema and
		// table filters appended next land in w's WHERE. This fragment, the filters and the ")w"
		// fragment must stay in that order. pagesCol falls back to the table's relpages when an
		// entry has no pages of its own, as check constraints do.
		sb.append( StringAccess.getChars("SELECT null as cat,w.nspname as schem,w.relname as TabName,i.unique as non_unique,w.nspname as iqualifier,i.conname as iname,i.type,s.n as ordinalPos,a.attname as colname,'A'::char as ascdesc,NULL as cardinalityCol,COALESCE(i.pages,w.relpages) as pagesCol,i.consrc as FilterCondition FROM (SELECT c.oid,c.relpages,null,n.nspname,c.relname FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c WHERE c.relnamespace=n.oid "),
					StringAccess.getOffset("SELECT null as cat,w.nspname as schem,w.relname as TabName,i.unique as non_unique,w.nspname as iqualifier,i.conname as iname,i.type,s.n as ordinalPos,a.attname as colname,'A'::char as ascdesc,NULL as cardinalityCol,COALESCE(i.pages,w.relpages) as pagesCol,i.consrc as FilterCondition FROM (SELECT c.oid,c.relpages,null,n.nspname,c.relname FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c WHERE c.relnamespace=n.oid "),
					"SELECT null as cat,w.nspname as schem,w.relname as TabName,i.unique as non_unique,w.nspname as iqualifier,i.conname as iname,i.type,s.n as ordinalPos,a.attname as colname,'A'::char as ascdesc,NULL as cardinalityCol,COALESCE(i.pages,w.relpages) as pagesCol,i.consrc as FilterCondition FROM (SELECT c.oid,c.relpages,null,n.nspname,c.relname FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c WHERE c.relnamespace=n.oid ".length() );

		String schema	= (String) query.get( 2 );
		String table	= (String) query.get( 3 );

		if( schema  != null )
		{
			sb.append( StringAccess.getChars(" AND n.nspname "), StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length() );
			appendMatchCondition(sb, schema, connection.standardConformingStrings, false);
		}

		if( table != null )
		{
			sb.append( StringAccess.getChars(" AND c.relname "), StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length() );
			appendMatchCondition(sb, table, connection.standardConformingStrings, false);
		}

		// i merges check constraints (type 3, non_unique 1, no pages, consrc as filter condition)
		// with indexes (type 1 if clustered, 2 if hash, else 3; non_unique 0 when unique). conkey
		// and indkey become text arrays through array_to_string and string_to_array, so both UNION
		// halves share one column type, and the attnum test casts each element back to int2.
		// Example: indkey "2 5" becomes {2,5}, and s.n=2 matches attnum 5.
		sb.append( StringAccess.getChars(")w LEFT JOIN(SELECT 3 AS type,NULL AS pages,1 AS unique,conrelid,conname,string_to_array(array_to_string(conkey,' '),' ')AS conkey,consrc FROM pg_catalog.pg_constraint WHERE contype='c' UNION SELECT CASE WHEN i.indisclustered THEN 1 WHEN m.amname='hash'THEN 2 ELSE 3 END,c.relpages,CASE WHEN i.indisunique THEN 0 ELSE 1 END,i.indrelid,c.relname,string_to_array(array_to_string(ARRAY[i.indkey],' '),' '),NULL FROM pg_catalog.pg_index i LEFT JOIN pg_catalog.pg_class c ON c.oid=i.indexrelid,pg_catalog.pg_am m WHERE m.oid=c.relam)i ON(i.conrelid=w.oid),(SELECT * FROM generate_series(1,current_setting('max_index_keys')::int,1))s(n),pg_catalog.pg_attribute a WHERE a.attrelid=w.oid AND a.attnum=i.conkey[s.n]::int2 "),
					StringAccess.getOffset(")w LEFT JOIN(SELECT 3 AS type,NULL AS pages,1 AS unique,conrelid,conname,string_to_array(array_to_string(conkey,' '),' ')AS conkey,consrc FROM pg_catalog.pg_constraint WHERE contype='c' UNION SELECT CASE WHEN i.indisclustered THEN 1 WHEN m.amname='hash'THEN 2 ELSE 3 END,c.relpages,CASE WHEN i.indisunique THEN 0 ELSE 1 END,i.indrelid,c.relname,string_to_array(array_to_string(ARRAY[i.indkey],' '),' '),NULL FROM pg_catalog.pg_index i LEFT JOIN pg_catalog.pg_class c ON c.oid=i.indexrelid,pg_catalog.pg_am m WHERE m.oid=c.relam)i ON(i.conrelid=w.oid),(SELECT * FROM generate_series(1,current_setting('max_index_keys')::int,1))s(n),pg_catalog.pg_attribute a WHERE a.attrelid=w.oid AND a.attnum=i.conkey[s.n]::int2 "),
					")w LEFT JOIN(SELECT 3 AS type,NULL AS pages,1 AS unique,conrelid,conname,string_to_array(array_to_string(conkey,' '),' ')AS conkey,consrc FROM pg_catalog.pg_constraint WHERE contype='c' UNION SELECT CASE WHEN i.indisclustered THEN 1 WHEN m.amname='hash'THEN 2 ELSE 3 END,c.relpages,CASE WHEN i.indisunique THEN 0 ELSE 1 END,i.indrelid,c.relname,string_to_array(array_to_string(ARRAY[i.indkey],' '),' '),NULL FROM pg_catalog.pg_index i LEFT JOIN pg_catalog.pg_class c ON c.oid=i.indexrelid,pg_catalog.pg_am m WHERE m.oid=c.relam)i ON(i.conrelid=w.oid),(SELECT * FROM generate_series(1,current_setting('max_index_keys')::int,1))s(n),pg_catalog.pg_attribute a WHERE a.attrelid=w.oid AND a.attnum=i.conkey[s.n]::int2 ".length() );

		// The first half drops tables with no index or check constraint, because
		// a.attnum=i.conkey[s.n] is null for them. This half adds one row per matching table with
		// non_unique 0, type 0 and position 0, so every such table still appears.
		sb.append( StringAccess.getChars("UNION SELECT null,n.nspname,c.relname,0,null,null,0,0,null,null,null,null,null FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c WHERE c.relnamespace=n.oid "),
					StringAccess.getOffset("UNION SELECT null,n.nspname,c.relname,0,null,null,0,0,null,null,null,null,null FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c WHERE c.relnamespace=n.oid "),
					"UNION SELECT null,n.nspname,c.relname,0,null,null,0,0,null,null,null,null,null FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c WHERE c.relnamespace=n.oid ".length() );

		// The filters are repeated for the placeholder half. Without them it would add a row for
		// every relation in pg_class.
		if( schema  != null )
		{
			sb.append( StringAccess.getChars(" AND n.nspname "), StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length() );
			appendMatchCondition(sb, schema, connection.standardConformingStrings, false);
		}

		if( table != null )
		{
			sb.append( StringAccess.getChars(" AND c.relname "), StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length() );
			appendMatchCondition(sb, table, connection.standardConformingStrings, false);
		}

		// Ordered by non_unique, type, index name and ordinal position (positions 4, 7, 6, 8).
		// Unique entries and placeholder rows, both 0, sort before non-unique ones, and each
		// index's columns stay in key order.
		sb.append( StringAccess.getChars(" ORDER BY 4,7,6,8"), StringAccess.getOffset(" ORDER BY 4,7,6,8"), " ORDER BY 4,7,6,8".length() );

		query.finish();
		status.complete();

		return sb.toString();
	}

}
