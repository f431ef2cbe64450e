/*
 * Builds the SQL text for database metadata lookups against the PostgreSQL-style system catalogs
 * (pg_class, pg_namespace, pg_attribute, pg_constraint, pg_proc and others) on a Greenplum
 * connection. Each static query method starts from a fixed SELECT literal. It appends an AND
 * condition for each filter argument it reads from MetaDataArguments that is not null, usually
 * adds an ORDER BY, and returns the text of the builder it got from the connection's
 * getStringBuilder(). Each schema, table, routine or column filter value passes through
 * appendPatternCondition. That method picks = or LIKE and quotes the value according to the
 * connection's standardConformingStrings and noEscapePrefix flags. Methods that take
 * MetaDataArguments read all their arguments first, then call release() on them and finish() on
 * the context, and only then return.
 */
package com.seltera.jdbc.greenplum;

import com.seltera.jdbc.greenplumbase.MetaDataArguments;
import com.seltera.jdbc.greenplumbase.MetaDataContext;

/**
 * Holds only static builders and keeps no state of its own, so the connection's builder, flags and
 * maxIndexKeys carry everything that varies from call to call.
 */
public class GreenplumMetaDataQueries
{
  // Appends " = " or " LIKE " followed by the quoted value; LIKE is used only when the pattern holds an unescaped wildcard
  private static void appendPatternCondition(StringBuilder paramStringBuilder, String paramString, GreenplumImplConnection paramGreenplumImplConnection, boolean isPattern)
  {
    // True once an unescaped wildcard is found, which switches the comparison from " = " to "
    // LIKE ".
    boolean useLike = false;
    // Read once up front. When true, the value is written as a plain '' literal and gets the E
    // prefix only for an escaped-wildcard pattern. When false, the value is always written as an
    // E'' escape-string literal, and the server reads backslashes in it as escapes.
    boolean standardConformingStrings = paramGreenplumImplConnection.standardConformingStrings;
    // Only pattern arguments are scanned for wildcards. With isPattern false, useLike stays false,
    // so the condition is always an equality and '_' or '%' in the value count as plain
    // characters.
    if (isPattern)
    {
      char[] arrayOfChar1 = paramString.toCharArray();
      // j holds the index of a backslash that is waiting to escape the next character, or -1 when
      // no escape is pending; only its sign is tested below.
      int j = -1;
      int k = 0;
      while (k < arrayOfChar1.length)
      {
        char c = arrayOfChar1[k];
        // Trace for "my\_tab": the backslash at 2 sets j, and the '_' at 3 is consumed by that
        // escape and clears j, so the condition stays an equality. For "my_tab", the '_' at 2
        // arrives with j at -1 and switches to LIKE.
        if (isLikeSpecialChar(c))
          if ((c == '\\') && (j == -1))
          {
            j = k;
          }
          else if (j >= 0)
          {
            // A special character right after a pending backslash is escaped; this includes a
            // second backslash, so "\\" stands for one literal backslash and does not leave an
            // escape pending.
            j = -1;
          }
          else
          {
            // Only an unescaped '_' or '%' reaches this branch, because an unescaped backslash is
            // taken by the first branch. One such wildcard is enough to need LIKE, so the scan
            // stops here.
            useLike = true;
            break;
          }
        else if (j >= 0)
          j = -1;
        k++;
      }
    }
    // The operator is written before the quoted value. After a caller's fragment such as " AND
    // c.relname ", the result reads like " AND c.relname  LIKE 'a%'" or " AND c.relname  = 'abc'".
    if (useLike)
      paramStringBuilder.append(" LIKE ");
    else
      paramStringBuilder.append(" = ");
    int m = paramString.length();
    // The value is read as a char array plus start offset returned by StringAccess, covering m
    // characters from offset n, instead of through charAt on the String.
    char[] arrayOfChar2 = com.seltera.greenplumutil.StringAccess.getChars(paramString);
    int n = com.seltera.greenplumutil.StringAccess.getOffset(paramString);
    if (standardConformingStrings)
    {
      // True when the comparison is an equality yet the value contains '_' or '%'. With isPattern
      // true, that means every such wildcard was escaped by a backslash. With isPattern false, no
      // scan ran at all.
      boolean escapedWildcard = (!useLike) && ((paramString.indexOf('_') != -1) || (paramString.indexOf('%') != -1));
      // Under the E prefix, a backslash before a wildcard is read by the server as an escape and
      // drops out: my\_tab is written as E'my\_tab', whose value is my_tab, matched with =. When
      // the connection's noEscapePrefix is set, the E is left off and the value goes in as a plain
      // literal.
      boolean useEscapePrefix = (escapedWildcard) && (isPattern) && (!paramGreenplumImplConnection.noEscapePrefix);
      if (useEscapePrefix)
        paramStringBuilder.append("E");
      paramStringBuilder.append('\'');
      // End index in the char array; the loop visits offsets n up to but not including i2, that
      // is, exactly the m characters of the value.
      int i2 = n + m;
      for (int i3 = n; i3 < i2; i3++)
      {
        char c = arrayOfChar2[i3];
        // in an E'' literal a backslash is doubled unless it escapes a wildcard
        if ((useEscapePrefix) && (c == '\\') && ((i3 + 1 >= i2) || ((arrayOfChar2[(i3 + 1)] != '_') && (arrayOfChar2[(i3 + 1)] != '%'))))
          paramStringBuilder.append('\\');
        // single quotes are doubled so the value cannot end the literal
        if (c == '\'')
          paramStringBuilder.append('\'');
        // Each character is copied after any extra backslash or quote. So a lone ' becomes '', and
        // inside an E'' literal a\b becomes a\\b while a\_b stays a\_b.
        paramStringBuilder.append(c);
      }
      paramStringBuilder.append('\'');
    }
    else
    {
      // In this branch the literal always gets the E prefix, whatever the pattern or LIKE decision
      // was, so every backslash is explicitly either doubled or left to act as an escape.
      paramStringBuilder.append('E');
      paramStringBuilder.append('\'');
      int i1 = n + m;
      while (n < i1)
      {
        char c = arrayOfChar2[n];
        // A backslash is doubled, so that it reaches the server as one literal backslash, in every
        // case except an equality pattern where it stands before '_' or '%'. Traces: the LIKE
        // value a\_b% gives E'a\\_b%', so LIKE sees a\_b% and matches a literal underscore. The
        // non-pattern value a\b gives E'a\\b'. The equality pattern my\_tab gives E'my\_tab',
        // which yields my_tab.
        if ((c == '\\') && ((useLike) || (!isPattern) || (n + 1 >= i1) || ((arrayOfChar2[(n + 1)] != '_') && (arrayOfChar2[(n + 1)] != '%'))))
          paramStringBuilder.append('\\');
        // single quotes are doubled so the value cannot end the literal
        if (c == '\'')
          paramStringBuilder.append('\'');
        paramStringBuilder.append(c);
        // n itself is advanced as the running index; it is not read again after this loop.
        n++;
      }
      paramStringBuilder.append('\'');
    }
  }

  /**
   * Recognises the three characters that matter inside a LIKE pattern: the wildcards '_' and '%',
   * and backslash, which is the default LIKE escape character.
   */
  private static boolean isLikeSpecialChar(char paramChar)
  {
    return (paramChar == '\\') || (paramChar == '_') || (paramChar == '%');
  }

  /**
   * Builds the table listing: argument 2 filters on the schema name, argument 3 on the relation
   * name, both as patterns, and argument 4 is a String[] of table types. Only relations on which
   * the session holds at least one of the listed table privileges, in schemas where it has USAGE,
   * are returned. The type column is 'S' for anything in pg_catalog, otherwise 'T' for relkind r
   * and 'V' for v or m.
   */
  static String getTablesQuery(GreenplumImplConnection paramGreenplumImplConnection, MetaDataArguments paramArguments, MetaDataContext paramContext)
  {
    // The builder is obtained from the connection rather than created here; everything below is
    // appended to it, and its full contents are what gets returned.
    StringBuilder localStringBuilder = paramGreenplumImplConnection.getStringBuilder();
    // Most fixed fragments in this class are appended by passing the literal's char array, start
    // offset and length to StringBuilder.append(char[], int, int).
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("SELECT null as cat,n.nspname as schema,c.relname as name,(CASE when(n.nspname='pg_catalog') then 'S' when(c.relkind='r') then 'T' when(c.relkind='v') then 'V'when(c.relkind='m') then 'V'END) as type,d.description FROM pg_namespace n, pg_class c LEFT JOIN pg_description d ON (c.oid=d.objoid AND d.objsubid=0) WHERE n.oid=c.relnamespace AND(has_table_privilege(c.oid, 'SELECT') OR has_table_privilege(c.oid,'INSERT') OR has_table_privilege(c.oid,'UPDATE') OR has_table_privilege(c.oid,'DELETE') OR has_table_privilege(c.oid,'RULE') OR has_table_privilege(c.oid,'REFERENCES') OR has_table_privilege(c.oid,'TRIGGER')) AND has_schema_privilege(n.oid, 'USAGE'::text)"), com.seltera.greenplumutil.StringAccess.getOffset("SELECT null as cat,n.nspname as schema,c.relname as name,(CASE when(n.nspname='pg_catalog') then 'S' when(c.relkind='r') then 'T' when(c.relkind='v') then 'V'when(c.relkind='m') then 'V'END) as type,d.description FROM pg_namespace n, pg_class c LEFT JOIN pg_description d ON (c.oid=d.objoid AND d.objsubid=0) WHERE n.oid=c.relnamespace AND(has_table_privilege(c.oid, 'SELECT') OR has_table_privilege(c.oid,'INSERT') OR has_table_privilege(c.oid,'UPDATE') OR has_table_privilege(c.oid,'DELETE') OR has_table_privilege(c.oid,'RULE') OR has_table_privilege(c.oid,'REFERENCES') OR has_table_privilege(c.oid,'TRIGGER')) AND has_schema_privilege(n.oid, 'USAGE'::text)"), "SELECT null as cat,n.nspname as schema,c.relname as name,(CASE when(n.nspname='pg_catalog') then 'S' when(c.relkind='r') then 'T' when(c.relkind='v') then 'V'when(c.relkind='m') then 'V'END) as type,d.description FROM pg_namespace n, pg_class c LEFT JOIN pg_description d ON (c.oid=d.objoid AND d.objsubid=0) WHERE n.oid=c.relnamespace AND(has_table_privilege(c.oid, 'SELECT') OR has_table_privilege(c.oid,'INSERT') OR has_table_privilege(c.oid,'UPDATE') OR has_table_privilege(c.oid,'DELETE') OR has_table_privilege(c.oid,'RULE') OR has_table_privilege(c.oid,'REFERENCES') OR has_table_privilege(c.oid,'TRIGGER')) AND has_schema_privilege(n.oid, 'USAGE'::text)".length());
    // Arguments are looked up by position in MetaDataArguments and cast to String. A null value
    // means no filter, so the condition is left out entirely.
    String str1 = (String)paramArguments.getArgument(2);
    if (str1 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND n.nspname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length());
      // true: the schema name is treated as a pattern, so a single unescaped '_' or '%' switches
      // this condition to LIKE, while escaped ones keep it an equality.
      appendPatternCondition(localStringBuilder, str1, paramGreenplumImplConnection, true);
    }
    String str2 = (String)paramArguments.getArgument(3);
    if (str2 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND c.relname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length());
      appendPatternCondition(localStringBuilder, str2, paramGreenplumImplConnection, true);
    }
    // Every entry adds one OR'd alternative inside a single " AND (...)" group. The first entry
    // opens the group, and addAnd records whether it is already open, so later entries prepend "
    // OR ".
    String[] types = (String[])paramArguments.getArgument(4);
    if (types == null)
    {
      // With no type list, the default covers ordinary tables, views and materialized views
      // (relkind r, v and m).
      localStringBuilder.append(" AND c.relkind IN ('r','v','m')");
    }
    else
    {
      boolean addAnd = false;
      for (int i = 0; i < types.length; i++)
        if ((types[i].equals("SYSTEM")) || (types[i].equals("SYSTEM TABLE")))
        {
          if (addAnd)
          {
            localStringBuilder.append(" OR ");
          }
          else
          {
            localStringBuilder.append(" AND (");
            addAnd = true;
          }
          localStringBuilder.append("(n.nspname='pg_catalog' AND c.relkind='r')");
        }
        else if (types[i].equals("TABLE"))
        {
          if (addAnd)
          {
            localStringBuilder.append(" OR ");
          }
          else
          {
            localStringBuilder.append(" AND (");
            addAnd = true;
          }
          localStringBuilder.append("c.relkind='r'");
        }
        else if (types[i].equals("VIEW"))
        {
          if (addAnd)
          {
            localStringBuilder.append(" OR ");
          }
          else
          {
            localStringBuilder.append(" AND (");
            addAnd = true;
          }
          // VIEW covers both plain and materialized views, matching the 'V' that the type column
          // gives to relkind v and m.
          localStringBuilder.append("c.relkind IN ('v','m')");
        }
        else
        {
          if (addAnd)
          {
            localStringBuilder.append(" OR ");
          }
          else
          {
            localStringBuilder.append(" AND (");
            addAnd = true;
          }
          // An unrecognised type name adds the never-true 0=1, which contributes no rows but keeps
          // the OR list well formed. Example: {"TABLE","FOO"} yields " AND (c.relkind='r' OR
          // 0=1)", while {"FOO"} alone yields " AND (0=1)" and an empty result.
          localStringBuilder.append("0=1");
        }
      // The group is closed only if it was opened. An empty array appends nothing, so no relkind
      // condition is added at all, and every relation kind that passes the privilege checks is
      // listed.
      if (addAnd)
        localStringBuilder.append(')');
    }
    // Sorts by type, then catalog, schema and name. Column 1 is the constant null, so the
    // effective order is type, schema, name.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" ORDER BY 4, 1, 2, 3"), com.seltera.greenplumutil.StringAccess.getOffset(" ORDER BY 4, 1, 2, 3"), " ORDER BY 4, 1, 2, 3".length());
    // Every argument has been read by this point, so the arguments can be released; the context is
    // finished before the text is returned.
    paramArguments.release();
    paramContext.finish();
    return localStringBuilder.toString();
  }

  /**
   * Lists one row per user column of ordinary tables, views and materialized views; a.attnum>0
   * leaves out system columns, whose attribute numbers are not positive. The joins to pg_type and
   * pg_namespace are inner joins, while description and default come from left joins and may be
   * null. nullable is 0 for NOT NULL columns and 1 otherwise. Arguments 2, 3 and 4 filter schema,
   * table and column names, all as patterns.
   */
  static String getColumnsQuery(GreenplumImplConnection paramGreenplumImplConnection, MetaDataArguments paramArguments, MetaDataContext paramContext)
  {
    StringBuilder localStringBuilder = paramGreenplumImplConnection.getStringBuilder();
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("SELECT null as cat,n.nspname as schema,c.relname as name,a.attname as colname,a.atttypid as datatype,a.attlen as datatypesize,a.atttypmod as digits,d.description,f.adsrc as default,a.attnum as ordinal, (CASE WHEN a.attnotnull THEN 0 ELSE 1 END) as nullable FROM pg_catalog.pg_type q,pg_catalog.pg_namespace n,pg_catalog.pg_class c,pg_catalog.pg_attribute a LEFT JOIN pg_catalog.pg_description d ON (a.attrelid=d.objoid AND a.attnum=d.objsubid) LEFT JOIN pg_catalog.pg_attrdef f ON (a.attrelid=f.adrelid AND a.attnum=f.adnum) WHERE a.attnum>0 AND c.oid=a.attrelid AND n.oid=c.relnamespace AND a.atttypid=q.oid AND c.relkind in ('r','v','m') AND has_schema_privilege(n.oid, 'USAGE')"), com.seltera.greenplumutil.StringAccess.getOffset("SELECT null as cat,n.nspname as schema,c.relname as name,a.attname as colname,a.atttypid as datatype,a.attlen as datatypesize,a.atttypmod as digits,d.description,f.adsrc as default,a.attnum as ordinal, (CASE WHEN a.attnotnull THEN 0 ELSE 1 END) as nullable FROM pg_catalog.pg_type q,pg_catalog.pg_namespace n,pg_catalog.pg_class c,pg_catalog.pg_attribute a LEFT JOIN pg_catalog.pg_description d ON (a.attrelid=d.objoid AND a.attnum=d.objsubid) LEFT JOIN pg_catalog.pg_attrdef f ON (a.attrelid=f.adrelid AND a.attnum=f.adnum) WHERE a.attnum>0 AND c.oid=a.attrelid AND n.oid=c.relnamespace AND a.atttypid=q.oid AND c.relkind in ('r','v','m') AND has_schema_privilege(n.oid, 'USAGE')"), "SELECT null as cat,n.nspname as schema,c.relname as name,a.attname as colname,a.atttypid as datatype,a.attlen as datatypesize,a.atttypmod as digits,d.description,f.adsrc as default,a.attnum as ordinal, (CASE WHEN a.attnotnull THEN 0 ELSE 1 END) as nullable FROM pg_catalog.pg_type q,pg_catalog.pg_namespace n,pg_catalog.pg_class c,pg_catalog.pg_attribute a LEFT JOIN pg_catalog.pg_description d ON (a.attrelid=d.objoid AND a.attnum=d.objsubid) LEFT JOIN pg_catalog.pg_attrdef f ON (a.attrelid=f.adrelid AND a.attnum=f.adnum) WHERE a.attnum>0 AND c.oid=a.attrelid AND n.oid=c.relnamespace AND a.atttypid=q.oid AND c.relkind in ('r','v','m') AND has_schema_privilege(n.oid, 'USAGE')".length());
    String str1 = (String)paramArguments.getArgument(2);
    if (str1 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND n.nspname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length());
      appendPatternCondition(localStringBuilder, str1, paramGreenplumImplConnection, true);
    }
    String str2 = (String)paramArguments.getArgument(3);
    if (str2 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND c.relname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length());
      // Table-name pattern. For example, orders% becomes LIKE 'orders%' and matches orders_2 as
      // well as orders itself.
      appendPatternCondition(localStringBuilder, str2, paramGreenplumImplConnection, true);
    }
    String str3 = (String)paramArguments.getArgument(4);
    if (str3 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND a.attname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND a.attname "), " AND a.attname ".length());
      // Column-name pattern; an escaped wildcard keeps it exact, so col\_a compares with = against
      // col_a only.
      appendPatternCondition(localStringBuilder, str3, paramGreenplumImplConnection, true);
    }
    // Orders by catalog, schema, table, then column 10, the attribute number, so each table's
    // columns come back in definition order.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" ORDER BY 1, 2, 3, 10"), com.seltera.greenplumutil.StringAccess.getOffset(" ORDER BY 1, 2, 3, 10"), " ORDER BY 1, 2, 3, 10".length());
    paramArguments.release();
    paramContext.finish();
    return localStringBuilder.toString();
  }

  /**
   * Lists one row per pg_proc entry reachable through its namespace, with the routine's comment
   * and its return type OID. objsubid=0 picks the description of the routine itself, not of a
   * sub-object. Argument 2 filters the schema and argument 3 the routine name, both as patterns.
   */
  static String getProceduresQuery(GreenplumImplConnection paramGreenplumImplConnection, MetaDataArguments paramArguments, MetaDataContext paramContext)
  {
    StringBuilder localStringBuilder = paramGreenplumImplConnection.getStringBuilder();
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("SELECT null as cat,nspname as schema,proname as name,d.description as remarks,prorettype as type FROM pg_catalog.pg_namespace n,pg_catalog.pg_proc p left join pg_catalog.pg_description d on (p.oid=d.objoid and d.objsubid=0) WHERE p.pronamespace=n.oid"), com.seltera.greenplumutil.StringAccess.getOffset("SELECT null as cat,nspname as schema,proname as name,d.description as remarks,prorettype as type FROM pg_catalog.pg_namespace n,pg_catalog.pg_proc p left join pg_catalog.pg_description d on (p.oid=d.objoid and d.objsubid=0) WHERE p.pronamespace=n.oid"), "SELECT null as cat,nspname as schema,proname as name,d.description as remarks,prorettype as type FROM pg_catalog.pg_namespace n,pg_catalog.pg_proc p left join pg_catalog.pg_description d on (p.oid=d.objoid and d.objsubid=0) WHERE p.pronamespace=n.oid".length());
    String str1 = (String)paramArguments.getArgument(2);
    if (str1 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND n.nspname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length());
      appendPatternCondition(localStringBuilder, str1, paramGreenplumImplConnection, true);
    }
    String str2 = (String)paramArguments.getArgument(3);
    if (str2 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND p.proname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND p.proname "), " AND p.proname ".length());
      appendPatternCondition(localStringBuilder, str2, paramGreenplumImplConnection, true);
    }
    // Overloads share schema and name, so their relative order is not fixed by these three sort
    // columns.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" ORDER BY 1, 2, 3"), com.seltera.greenplumutil.StringAccess.getOffset(" ORDER BY 1, 2, 3"), " ORDER BY 1, 2, 3".length());
    paramArguments.release();
    paramContext.finish();
    return localStringBuilder.toString();
  }

  /**
   * Builds one row per routine parameter plus one for the return value, by cross joining pg_proc
   * with the series 0..maxIndexKeys: s.n=0 is the return row (coltype 5), and s.n=k is the k-th
   * parameter. Unlike the other builders, it takes its filters as plain strings and neither
   * releases arguments nor finishes a context; getProcedureColumnsQuery does that around it.
   */
  static String buildProcedureColumnsQuery(GreenplumImplConnection paramGreenplumImplConnection, String schemaPattern, String procedureNamePattern, String columnNamePattern)
  {
    StringBuilder localStringBuilder = paramGreenplumImplConnection.getStringBuilder();
    // Modes map i to 1, b to 2 and o to 4, and anything else to 0; with no proargmodes, every
    // parameter counts as input (1). These match the DatabaseMetaData procedureColumn In, InOut,
    // Out, Return and Unknown codes. Without modes the type comes from proargtypes[s.n-1], an
    // oidvector indexed from 0, and otherwise from proallargtypes[s.n], an array indexed from 1.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("SELECT null as cat,n.nspname as schema,p.proname as name,(CASE WHEN s.n=0 THEN ''::text WHEN p.proargnames[s.n] IS NULL THEN ''::text ELSE p.proargnames[s.n] END) as colname,(CASE WHEN s.n=0 THEN 5 WHEN p.proargmodes is null THEN 1 ELSE CASE p.proargmodes[s.n] WHEN 'i' THEN 1 WHEN 'o' THEN 4 WHEN 'b' THEN 2 ELSE 0 END END)::int2 as coltype,(case when s.n=0 then p.prorettype when p.proargmodes is null then p.proargtypes[s.n-1] else p.proallargtypes[s.n] end) as datatype,s.n as position, p.oid FROM pg_catalog.pg_type q,pg_catalog.pg_proc p,pg_catalog.pg_namespace n,(select * from generate_series(0,"), com.seltera.greenplumutil.StringAccess.getOffset("SELECT null as cat,n.nspname as schema,p.proname as name,(CASE WHEN s.n=0 THEN ''::text WHEN p.proargnames[s.n] IS NULL THEN ''::text ELSE p.proargnames[s.n] END) as colname,(CASE WHEN s.n=0 THEN 5 WHEN p.proargmodes is null THEN 1 ELSE CASE p.proargmodes[s.n] WHEN 'i' THEN 1 WHEN 'o' THEN 4 WHEN 'b' THEN 2 ELSE 0 END END)::int2 as coltype,(case when s.n=0 then p.prorettype when p.proargmodes is null then p.proargtypes[s.n-1] else p.proallargtypes[s.n] end) as datatype,s.n as position, p.oid FROM pg_catalog.pg_type q,pg_catalog.pg_proc p,pg_catalog.pg_namespace n,(select * from generate_series(0,"), "SELECT null as cat,n.nspname as schema,p.proname as name,(CASE WHEN s.n=0 THEN ''::text WHEN p.proargnames[s.n] IS NULL THEN ''::text ELSE p.proargnames[s.n] END) as colname,(CASE WHEN s.n=0 THEN 5 WHEN p.proargmodes is null THEN 1 ELSE CASE p.proargmodes[s.n] WHEN 'i' THEN 1 WHEN 'o' THEN 4 WHEN 'b' THEN 2 ELSE 0 END END)::int2 as coltype,(case when s.n=0 then p.prorettype when p.proargmodes is null then p.proargtypes[s.n-1] else p.proallargtypes[s.n] end) as datatype,s.n as position, p.oid FROM pg_catalog.pg_type q,pg_catalog.pg_proc p,pg_catalog.pg_namespace n,(select * from generate_series(0,".length());
    // The series' upper bound is the connection's maxIndexKeys, written as text into the SQL, so a
    // routine yields at most that many parameter rows.
    localStringBuilder.append(paramGreenplumImplConnection.maxIndexKeys);
    // The last test keeps positions up to the parameter count: pronargs, or the upper bound of
    // proargmodes when modes exist. Example: a routine with two parameters and no modes keeps s.n
    // = 0, 1, 2 and discards the rest of the series. The q.oid join drops a row whose computed
    // type has no pg_type entry.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(",1))s(n)WHERE q.oid=(CASE WHEN s.n=0 THEN p.prorettype WHEN p.proargmodes is null THEN p.proargtypes[s.n-1] ELSE p.proallargtypes[s.n] END) AND n.oid=p.pronamespace AND has_schema_privilege(n.oid,'USAGE') AND (CASE WHEN p.proargmodes is null THEN p.pronargs ELSE array_upper(p.proargmodes,1) END)>=s.n"), com.seltera.greenplumutil.StringAccess.getOffset(",1))s(n)WHERE q.oid=(CASE WHEN s.n=0 THEN p.prorettype WHEN p.proargmodes is null THEN p.proargtypes[s.n-1] ELSE p.proallargtypes[s.n] END) AND n.oid=p.pronamespace AND has_schema_privilege(n.oid,'USAGE') AND (CASE WHEN p.proargmodes is null THEN p.pronargs ELSE array_upper(p.proargmodes,1) END)>=s.n"), ",1))s(n)WHERE q.oid=(CASE WHEN s.n=0 THEN p.prorettype WHEN p.proargmodes is null THEN p.proargtypes[s.n-1] ELSE p.proallargtypes[s.n] END) AND n.oid=p.pronamespace AND has_schema_privilege(n.oid,'USAGE') AND (CASE WHEN p.proargmodes is null THEN p.pronargs ELSE array_upper(p.proargmodes,1) END)>=s.n".length());
    if (schemaPattern != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND n.nspname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length());
      appendPatternCondition(localStringBuilder, schemaPattern, paramGreenplumImplConnection, true);
    }
    if (procedureNamePattern != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND p.proname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND p.proname "), " AND p.proname ".length());
      appendPatternCondition(localStringBuilder, procedureNamePattern, paramGreenplumImplConnection, true);
    }
    if (columnNamePattern != null)
    {
      // The column-name CASE from the SELECT list is repeated because a WHERE clause cannot refer
      // to an output alias; the return row and unnamed parameters are therefore compared using the
      // same '' value that they show.
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND (CASE WHEN s.n=0 THEN ''::text WHEN p.proargnames[s.n] IS NULL THEN ''::text ELSE p.proargnames[s.n] END) "), com.seltera.greenplumutil.StringAccess.getOffset(" AND (CASE WHEN s.n=0 THEN ''::text WHEN p.proargnames[s.n] IS NULL THEN ''::text ELSE p.proargnames[s.n] END) "), " AND (CASE WHEN s.n=0 THEN ''::text WHEN p.proargnames[s.n] IS NULL THEN ''::text ELSE p.proargnames[s.n] END) ".length());
      appendPatternCondition(localStringBuilder, columnNamePattern, paramGreenplumImplConnection, true);
    }
    // Sorts by catalog, schema and name, then by routine OID so that each overload stays together,
    // then by position, which puts each return row (0) before its parameters.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" order by 1,2,3,8,7"), com.seltera.greenplumutil.StringAccess.getOffset(" order by 1,2,3,8,7"), " order by 1,2,3,8,7".length());
    return localStringBuilder.toString();
  }

  /**
   * Reads the schema, routine and column patterns from arguments 2, 3 and 4 before delegating, and
   * releases the arguments only after the text has been built.
   */
  static String getProcedureColumnsQuery(GreenplumImplConnection paramGreenplumImplConnection, MetaDataArguments paramArguments, MetaDataContext paramContext)
  {
    String str1 = (String)paramArguments.getArgument(2);
    String str2 = (String)paramArguments.getArgument(3);
    String str3 = (String)paramArguments.getArgument(4);
    String sql = buildProcedureColumnsQuery(paramGreenplumImplConnection, str1, str2, str3);
    paramArguments.release();
    paramContext.finish();
    return sql;
  }

  /**
   * Produces one candidate row per column, per grantee user paired with each group containing
   * them, per each of the seven privilege names in the VALUES list. It keeps rows where the
   * grantee owns the relation, or an ACL entry grants that privilege to PUBLIC (grantee 0), to the
   * user, or to one of the user's groups. The grantor is shown as '_SYSTEM' when it equals the
   * grantee, and grantable is YES when an entry with grant option exists. DISTINCT removes the
   * repeats that a user in several groups produces.
   */
  static String getColumnPrivilegesQuery(GreenplumImplConnection paramGreenplumImplConnection, MetaDataArguments paramArguments, MetaDataContext paramContext)
  {
    StringBuilder localStringBuilder = paramGreenplumImplConnection.getStringBuilder();
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("SELECT DISTINCT null,n.nspname,c.relname,a.attname,CASE WHEN u.usename=o.usename THEN '_SYSTEM'::text ELSE u.usename END,o.usename,p.type,CASE WHEN aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,TRUE))THEN'YES'::text ELSE'NO'::text END FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n,pg_catalog.pg_user u,(SELECT z.usename,z.usesysid,x.grosysid FROM pg_catalog.pg_user z LEFT JOIN pg_catalog.pg_group x ON z.usesysid=ANY(x.grolist)) o,(VALUES ('SELECT'),('DELETE'),('INSERT'),('UPDATE'),('REFERENCES'),('RULE'),('TRIGGER'))p(type),pg_catalog.pg_attribute a WHERE a.attnum>0 and NOT a.attisdropped and a.attrelid = c.oid and c.relnamespace=n.oid and (c.relkind in('r','v','m') and (c.relowner=o.usesysid and u.usesysid=c.relowner) or (aclcontains(c.relacl,makeaclitem(0,u.usesysid,p.type,FALSE)) or aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,FALSE)) or aclcontains(c.relacl,makeaclitem(o.grosysid,u.usesysid,p.type,FALSE))))"), com.seltera.greenplumutil.StringAccess.getOffset("SELECT DISTINCT null,n.nspname,c.relname,a.attname,CASE WHEN u.usename=o.usename THEN '_SYSTEM'::text ELSE u.usename END,o.usename,p.type,CASE WHEN aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,TRUE))THEN'YES'::text ELSE'NO'::text END FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n,pg_catalog.pg_user u,(SELECT z.usename,z.usesysid,x.grosysid FROM pg_catalog.pg_user z LEFT JOIN pg_catalog.pg_group x ON z.usesysid=ANY(x.grolist)) o,(VALUES ('SELECT'),('DELETE'),('INSERT'),('UPDATE'),('REFERENCES'),('RULE'),('TRIGGER'))p(type),pg_catalog.pg_attribute a WHERE a.attnum>0 and NOT a.attisdropped and a.attrelid = c.oid and c.relnamespace=n.oid and (c.relkind in('r','v','m') and (c.relowner=o.usesysid and u.usesysid=c.relowner) or (aclcontains(c.relacl,makeaclitem(0,u.usesysid,p.type,FALSE)) or aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,FALSE)) or aclcontains(c.relacl,makeaclitem(o.grosysid,u.usesysid,p.type,FALSE))))"), "SELECT DISTINCT null,n.nspname,c.relname,a.attname,CASE WHEN u.usename=o.usename THEN '_SYSTEM'::text ELSE u.usename END,o.usename,p.type,CASE WHEN aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,TRUE))THEN'YES'::text ELSE'NO'::text END FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n,pg_catalog.pg_user u,(SELECT z.usename,z.usesysid,x.grosysid FROM pg_catalog.pg_user z LEFT JOIN pg_catalog.pg_group x ON z.usesysid=ANY(x.grolist)) o,(VALUES ('SELECT'),('DELETE'),('INSERT'),('UPDATE'),('REFERENCES'),('RULE'),('TRIGGER'))p(type),pg_catalog.pg_attribute a WHERE a.attnum>0 and NOT a.attisdropped and a.attrelid = c.oid and c.relnamespace=n.oid and (c.relkind in('r','v','m') and (c.relowner=o.usesysid and u.usesysid=c.relowner) or (aclcontains(c.relacl,makeaclitem(0,u.usesysid,p.type,FALSE)) or aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,FALSE)) or aclcontains(c.relacl,makeaclitem(o.grosysid,u.usesysid,p.type,FALSE))))".length());
    String str1 = (String)paramArguments.getArgument(2);
    if (str1 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND n.nspname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length());
      // The schema and table names here are exact matches (isPattern false), so '_' and '%' stay
      // literal and never trigger LIKE; only the column name at argument 4 is a pattern.
      appendPatternCondition(localStringBuilder, str1, paramGreenplumImplConnection, false);
    }
    String str2 = (String)paramArguments.getArgument(3);
    if (str2 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND c.relname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length());
      appendPatternCondition(localStringBuilder, str2, paramGreenplumImplConnection, false);
    }
    String str3 = (String)paramArguments.getArgument(4);
    if (str3 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND a.attname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND a.attname "), " AND a.attname ".length());
      appendPatternCondition(localStringBuilder, str3, paramGreenplumImplConnection, true);
    }
    // Sorts by column name, then by privilege name (output columns 4 and 7).
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" order by 4,7"), com.seltera.greenplumutil.StringAccess.getOffset(" order by 4,7"), " order by 4,7".length());
    paramArguments.release();
    paramContext.finish();
    return localStringBuilder.toString();
  }

  /**
   * Uses the same grantor, grantee and grantable logic as the column version, but gives one row
   * per relation instead of one per column. Schema and table (arguments 2 and 3) are both treated
   * as patterns.
   */
  static String getTablePrivilegesQuery(GreenplumImplConnection paramGreenplumImplConnection, MetaDataArguments paramArguments, MetaDataContext paramContext)
  {
    StringBuilder localStringBuilder = paramGreenplumImplConnection.getStringBuilder();
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("SELECT null as Cat,n.nspname as Schema,c.relname as Name,CASE WHEN u.usename=o.usename THEN'_SYSTEM'::text ELSE u.usename END as GRANTOR,o.usename as GRANTEE,p.type as Privi,CASE WHEN aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,TRUE))THEN'YES'::text ELSE'NO'::text END as Grantable FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n,pg_catalog.pg_user u,(SELECT z.usename,z.usesysid,x.grosysid FROM pg_catalog.pg_user z LEFT JOIN pg_catalog.pg_group x ON z.usesysid=ANY(x.grolist))o,(VALUES ('SELECT'),('DELETE'),('INSERT'),('UPDATE'),('REFERENCES'),('RULE'),('TRIGGER'))p(type)WHERE c.relnamespace=n.oid AND(c.relkind in('r','v','m')AND(c.relowner=o.usesysid AND u.usesysid=c.relowner) OR (aclcontains(c.relacl,makeaclitem(0,u.usesysid,p.type,FALSE))OR aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,FALSE))OR aclcontains(c.relacl,makeaclitem(o.grosysid,u.usesysid,p.type,FALSE))))"), com.seltera.greenplumutil.StringAccess.getOffset("SELECT null as Cat,n.nspname as Schema,c.relname as Name,CASE WHEN u.usename=o.usename THEN'_SYSTEM'::text ELSE u.usename END as GRANTOR,o.usename as GRANTEE,p.type as Privi,CASE WHEN aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,TRUE))THEN'YES'::text ELSE'NO'::text END as Grantable FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n,pg_catalog.pg_user u,(SELECT z.usename,z.usesysid,x.grosysid FROM pg_catalog.pg_user z LEFT JOIN pg_catalog.pg_group x ON z.usesysid=ANY(x.grolist))o,(VALUES ('SELECT'),('DELETE'),('INSERT'),('UPDATE'),('REFERENCES'),('RULE'),('TRIGGER'))p(type)WHERE c.relnamespace=n.oid AND(c.relkind in('r','v','m')AND(c.relowner=o.usesysid AND u.usesysid=c.relowner) OR (aclcontains(c.relacl,makeaclitem(0,u.usesysid,p.type,FALSE))OR aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,FALSE))OR aclcontains(c.relacl,makeaclitem(o.grosysid,u.usesysid,p.type,FALSE))))"), "SELECT null as Cat,n.nspname as Schema,c.relname as Name,CASE WHEN u.usename=o.usename THEN'_SYSTEM'::text ELSE u.usename END as GRANTOR,o.usename as GRANTEE,p.type as Privi,CASE WHEN aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,TRUE))THEN'YES'::text ELSE'NO'::text END as Grantable FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n,pg_catalog.pg_user u,(SELECT z.usename,z.usesysid,x.grosysid FROM pg_catalog.pg_user z LEFT JOIN pg_catalog.pg_group x ON z.usesysid=ANY(x.grolist))o,(VALUES ('SELECT'),('DELETE'),('INSERT'),('UPDATE'),('REFERENCES'),('RULE'),('TRIGGER'))p(type)WHERE c.relnamespace=n.oid AND(c.relkind in('r','v','m')AND(c.relowner=o.usesysid AND u.usesysid=c.relowner) OR (aclcontains(c.relacl,makeaclitem(0,u.usesysid,p.type,FALSE))OR aclcontains(c.relacl,makeaclitem(o.usesysid,u.usesysid,p.type,FALSE))OR aclcontains(c.relacl,makeaclitem(o.grosysid,u.usesysid,p.type,FALSE))))".length());
    String str1 = (String)paramArguments.getArgument(2);
    if (str1 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND n.nspname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length());
      appendPatternCondition(localStringBuilder, str1, paramGreenplumImplConnection, true);
    }
    String str2 = (String)paramArguments.getArgument(3);
    if (str2 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND c.relname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length());
      appendPatternCondition(localStringBuilder, str2, paramGreenplumImplConnection, true);
    }
    // Sorts by catalog, schema and table, then by the privilege name in column 6.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" order by 1,2,3,6"), com.seltera.greenplumutil.StringAccess.getOffset(" order by 1,2,3,6"), " order by 1,2,3,6".length());
    paramArguments.release();
    paramContext.finish();
    return localStringBuilder.toString();
  }

  /**
   * Expands each primary key constraint (contype 'p') into one row per key column by pairing it
   * with series positions 1..maxIndexKeys and looking up conkey[s.n]; kseq is that position.
   * Example: conkey {3,1} yields attnum 3 with kseq 1 and attnum 1 with kseq 2, while s.n=3 runs
   * past the array, gives null and matches nothing. Dropped columns are excluded.
   */
  static String getPrimaryKeysQuery(GreenplumImplConnection paramGreenplumImplConnection, MetaDataArguments paramArguments, MetaDataContext paramContext)
  {
    StringBuilder localStringBuilder = paramGreenplumImplConnection.getStringBuilder();
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("SELECT null as cat,n.nspname as schema,c.relname as name,a.attname as colnam,s.n as kseq,i.conname as kname FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c,pg_catalog.pg_attribute a,pg_catalog.pg_constraint i,(SELECT * FROM generate_series(1,"), com.seltera.greenplumutil.StringAccess.getOffset("SELECT null as cat,n.nspname as schema,c.relname as name,a.attname as colnam,s.n as kseq,i.conname as kname FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c,pg_catalog.pg_attribute a,pg_catalog.pg_constraint i,(SELECT * FROM generate_series(1,"), "SELECT null as cat,n.nspname as schema,c.relname as name,a.attname as colnam,s.n as kseq,i.conname as kname FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c,pg_catalog.pg_attribute a,pg_catalog.pg_constraint i,(SELECT * FROM generate_series(1,".length());
    localStringBuilder.append(paramGreenplumImplConnection.maxIndexKeys);
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(",1))s(n) WHERE c.oid=i.conrelid AND n.oid=c.relnamespace AND i.contype='p' AND a.attrelid=i.conrelid AND a.attnum=i.conkey[s.n] AND (NOT a.attisdropped) AND has_schema_privilege(n.oid,'USAGE')"), com.seltera.greenplumutil.StringAccess.getOffset(",1))s(n) WHERE c.oid=i.conrelid AND n.oid=c.relnamespace AND i.contype='p' AND a.attrelid=i.conrelid AND a.attnum=i.conkey[s.n] AND (NOT a.attisdropped) AND has_schema_privilege(n.oid,'USAGE')"), ",1))s(n) WHERE c.oid=i.conrelid AND n.oid=c.relnamespace AND i.contype='p' AND a.attrelid=i.conrelid AND a.attnum=i.conkey[s.n] AND (NOT a.attisdropped) AND has_schema_privilege(n.oid,'USAGE')".length());
    String str1 = (String)paramArguments.getArgument(2);
    if (str1 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND n.nspname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length());
      // Exact match: with isPattern false, my_table is compared with = and its underscore is
      // literal.
      appendPatternCondition(localStringBuilder, str1, paramGreenplumImplConnection, false);
    }
    String str2 = (String)paramArguments.getArgument(3);
    if (str2 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND c.relname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length());
      appendPatternCondition(localStringBuilder, str2, paramGreenplumImplConnection, false);
    }
    // No ORDER BY is appended to this query, so rows come back in whatever order the server
    // produces.
    paramArguments.release();
    paramContext.finish();
    return localStringBuilder.toString();
  }

  /**
   * Takes no arguments, so only the context is finished before the single SELECT is returned.
   */
  static String getCurrentDatabaseQuery(GreenplumImplConnection paramGreenplumImplConnection, MetaDataContext paramContext)
  {
    StringBuilder localStringBuilder = paramGreenplumImplConnection.getStringBuilder();
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("SELECT current_database()"), com.seltera.greenplumutil.StringAccess.getOffset("SELECT current_database()"), "SELECT current_database()".length());
    paramContext.finish();
    return localStringBuilder.toString();
  }

  /**
   * Lists namespace names, except those matching the regular expressions pg_toast or pg_temp. !~
   * is an unanchored regex non-match, so any name containing either text anywhere is dropped, for
   * example pg_toast_temp_1 or my_pg_temp_x.
   */
  static String getSchemasQuery(GreenplumImplConnection paramGreenplumImplConnection, MetaDataContext paramContext)
  {
    StringBuilder localStringBuilder = paramGreenplumImplConnection.getStringBuilder();
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("SELECT distinct nspname, null FROM pg_namespace WHERE nspname !~ 'pg_toast' AND nspname !~ 'pg_temp'"), com.seltera.greenplumutil.StringAccess.getOffset("SELECT distinct nspname, null FROM pg_namespace WHERE nspname !~ 'pg_toast' AND nspname !~ 'pg_temp'"), "SELECT distinct nspname, null FROM pg_namespace WHERE nspname !~ 'pg_toast' AND nspname !~ 'pg_temp'".length());
    // No space comes before ORDER BY here; the previous fragment ends with a closing quote, which
    // already ends that token.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("ORDER BY 1, 2"), com.seltera.greenplumutil.StringAccess.getOffset("ORDER BY 1, 2"), "ORDER BY 1, 2".length());
    paramContext.finish();
    return localStringBuilder.toString();
  }

  /**
   * Lists foreign keys that point at a given table: c, n and a describe the referenced (primary)
   * side, fc, fn and fa the referencing side, and f is the foreign key constraint. Each key is
   * expanded per column by series position s.n, pairing confkey[s.n] with conkey[s.n] so that kseq
   * lines up both columns. The left join to pr picks up the referenced table's primary key name,
   * which stays null when that table has none.
   */
  static String getExportedKeysQuery(GreenplumImplConnection paramGreenplumImplConnection, MetaDataArguments paramArguments, MetaDataContext paramContext)
  {
    StringBuilder localStringBuilder = paramGreenplumImplConnection.getStringBuilder();
    // Update and delete rules map the catalog codes c (cascade), r (restrict), n (set null), a (no
    // action) and d (set default) to 0, 1, 2, 3 and 4, the DatabaseMetaData importedKey values.
    // Deferrability gives 7 for not deferrable, 5 for initially deferred and 6 otherwise.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN 'c' THEN 0 WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN 'c' THEN 0WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype='p'),(SELECT * FROM generate_series(1,"), com.seltera.greenplumutil.StringAccess.getOffset("SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN 'c' THEN 0 WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN 'c' THEN 0WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype='p'),(SELECT * FROM generate_series(1,"), "SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN 'c' THEN 0 WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN 'c' THEN 0WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype='p'),(SELECT * FROM generate_series(1,".length());
    localStringBuilder.append(paramGreenplumImplConnection.maxIndexKeys);
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(",1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype='f' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,'USAGE')"), com.seltera.greenplumutil.StringAccess.getOffset(",1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype='f' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,'USAGE')"), ",1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype='f' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,'USAGE')".length());
    // Arguments 2 and 3 filter the referenced side (n.nspname, c.relname) with exact matching,
    // which is what makes these the keys exported by that table.
    String str1 = (String)paramArguments.getArgument(2);
    if (str1 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND n.nspname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length());
      appendPatternCondition(localStringBuilder, str1, paramGreenplumImplConnection, false);
    }
    String str2 = (String)paramArguments.getArgument(3);
    if (str2 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND c.relname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length());
      appendPatternCondition(localStringBuilder, str2, paramGreenplumImplConnection, false);
    }
    // Sorts by the referencing side's catalog, schema and table (columns 5 to 7), then by key
    // sequence.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" order by 5,6,7,9"), com.seltera.greenplumutil.StringAccess.getOffset(" order by 5,6,7,9"), " order by 5,6,7,9".length());
    paramArguments.release();
    paramContext.finish();
    return localStringBuilder.toString();
  }

  /**
   * Uses the same foreign key expansion as the exported keys query. It filters the referencing
   * side, fn.nspname and fc.relname, from arguments 6 and 7, so it lists the keys a given table
   * imports; both names are exact matches.
   */
  static String getImportedKeysQuery(GreenplumImplConnection paramGreenplumImplConnection, MetaDataArguments paramArguments, MetaDataContext paramContext)
  {
    StringBuilder localStringBuilder = paramGreenplumImplConnection.getStringBuilder();
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN 'c' THEN 0 WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN 'c' THEN 0WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype='p'),(SELECT * FROM generate_series(1,"), com.seltera.greenplumutil.StringAccess.getOffset("SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN 'c' THEN 0 WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN 'c' THEN 0WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype='p'),(SELECT * FROM generate_series(1,"), "SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN 'c' THEN 0 WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN 'c' THEN 0WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype='p'),(SELECT * FROM generate_series(1,".length());
    localStringBuilder.append(paramGreenplumImplConnection.maxIndexKeys);
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(",1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype='f' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,'USAGE')"), com.seltera.greenplumutil.StringAccess.getOffset(",1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype='f' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,'USAGE')"), ",1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype='f' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,'USAGE')".length());
    String str1 = (String)paramArguments.getArgument(6);
    if (str1 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND fn.nspname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND fn.nspname "), " AND fn.nspname ".length());
      appendPatternCondition(localStringBuilder, str1, paramGreenplumImplConnection, false);
    }
    String str2 = (String)paramArguments.getArgument(7);
    if (str2 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND fc.relname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND fc.relname "), " AND fc.relname ".length());
      appendPatternCondition(localStringBuilder, str2, paramGreenplumImplConnection, false);
    }
    // Sorts by the referenced side's catalog, schema and table, then by key sequence, so the
    // columns of each key appear in order.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" order by 1,2,3,9"), com.seltera.greenplumutil.StringAccess.getOffset(" order by 1,2,3,9"), " order by 1,2,3,9".length());
    paramArguments.release();
    paramContext.finish();
    return localStringBuilder.toString();
  }

  /**
   * Returns the pseudo columns xmin and oid as version columns; oid appears only for relations
   * that have OIDs. Every selected value is a constant, so UNION's duplicate removal collapses the
   * per-relation rows. With 50 matching relations, one of which has OIDs, the result is two rows,
   * one xmin and one oid; with no matching relation it is empty.
   */
  static String getVersionColumnsQuery(GreenplumImplConnection paramGreenplumImplConnection, MetaDataArguments paramArguments, MetaDataContext paramContext)
  {
    StringBuilder localStringBuilder = paramGreenplumImplConnection.getStringBuilder();
    // Type 4 is the java.sql.Types code for INTEGER, and pseudo 2 is the DatabaseMetaData value
    // for a pseudo column; size 10 and length 4 describe a four-byte integer.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("SELECT null as scope,'xmin' as name,4::int2 as type,'integer' as typname,10 as size,4 as length,0::int2 as digits,2::int2 as pseudo FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n WHERE c.relnamespace = n.oid AND has_schema_privilege(n.oid, 'USAGE'::text) "), com.seltera.greenplumutil.StringAccess.getOffset("SELECT null as scope,'xmin' as name,4::int2 as type,'integer' as typname,10 as size,4 as length,0::int2 as digits,2::int2 as pseudo FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n WHERE c.relnamespace = n.oid AND has_schema_privilege(n.oid, 'USAGE'::text) "), "SELECT null as scope,'xmin' as name,4::int2 as type,'integer' as typname,10 as size,4 as length,0::int2 as digits,2::int2 as pseudo FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n WHERE c.relnamespace = n.oid AND has_schema_privilege(n.oid, 'USAGE'::text) ".length());
    // Schema and table come from arguments 10 and 11 for this call, and both are exact matches.
    String str1 = (String)paramArguments.getArgument(10);
    if (str1 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND n.nspname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length());
      appendPatternCondition(localStringBuilder, str1, paramGreenplumImplConnection, false);
    }
    String str2 = (String)paramArguments.getArgument(11);
    if (str2 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND c.relname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length());
      appendPatternCondition(localStringBuilder, str2, paramGreenplumImplConnection, false);
    }
    // The filters so far apply only to the first SELECT. Each half of the UNION has its own WHERE,
    // so the same conditions are appended again after the second SELECT.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" UNION "), com.seltera.greenplumutil.StringAccess.getOffset(" UNION "), " UNION ".length());
    // This half also requires relhasoids, so the oid row appears only if at least one matching
    // relation has OIDs.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("SELECT null,'oid',4::int2,'oid',10,4,0::int2,2::int2 FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n WHERE c.relnamespace = n.oid AND c.relhasoids AND has_schema_privilege(n.oid, 'USAGE'::text)"), com.seltera.greenplumutil.StringAccess.getOffset("SELECT null,'oid',4::int2,'oid',10,4,0::int2,2::int2 FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n WHERE c.relnamespace = n.oid AND c.relhasoids AND has_schema_privilege(n.oid, 'USAGE'::text)"), "SELECT null,'oid',4::int2,'oid',10,4,0::int2,2::int2 FROM pg_catalog.pg_class c,pg_catalog.pg_namespace n WHERE c.relnamespace = n.oid AND c.relhasoids AND has_schema_privilege(n.oid, 'USAGE'::text)".length());
    if (str1 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND n.nspname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length());
      appendPatternCondition(localStringBuilder, str1, paramGreenplumImplConnection, false);
    }
    if (str2 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND c.relname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length());
      appendPatternCondition(localStringBuilder, str2, paramGreenplumImplConnection, false);
    }
    paramArguments.release();
    paramContext.finish();
    return localStringBuilder.toString();
  }

  /**
   * Lists the columns of primary key indexes, with their type OID, length and type modifier.
   * information_schema._pg_expandarray turns each index's indkey into rows whose x field is an
   * attribute number, and the join keeps the table attribute with that number. Schema and table
   * filters come from arguments 10 and 11 and match exactly.
   */
  static String getPrimaryKeyColumnsQuery(GreenplumImplConnection paramGreenplumImplConnection, MetaDataArguments paramArguments, MetaDataContext paramContext)
  {
    StringBuilder localStringBuilder = paramGreenplumImplConnection.getStringBuilder();
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("SELECT null as cat, attr.attname, attr.atttypid, attr.attlen,attr.atttypmod FROM pg_catalog.pg_class reltable JOIN pg_catalog.pg_attribute attr ON (reltable.oid = attr.attrelid) JOIN pg_catalog.pg_namespace namespace ON (reltable.relnamespace = namespace.oid)    JOIN (SELECT index.indexrelid, index.indrelid, index.indisprimary,  information_schema._pg_expandarray(index.indkey) AS keys FROM pg_catalog.pg_index index) i ON (attr.attnum = (i.keys).x AND attr.attrelid = i.indrelid) WHERE i.indisprimary  "), com.seltera.greenplumutil.StringAccess.getOffset("SELECT null as cat, attr.attname, attr.atttypid, attr.attlen,attr.atttypmod FROM pg_catalog.pg_class reltable JOIN pg_catalog.pg_attribute attr ON (reltable.oid = attr.attrelid) JOIN pg_catalog.pg_namespace namespace ON (reltable.relnamespace = namespace.oid)    JOIN (SELECT index.indexrelid, index.indrelid, index.indisprimary,  information_schema._pg_expandarray(index.indkey) AS keys FROM pg_catalog.pg_index index) i ON (attr.attnum = (i.keys).x AND attr.attrelid = i.indrelid) WHERE i.indisprimary  "), "SELECT null as cat, attr.attname, attr.atttypid, attr.attlen,attr.atttypmod FROM pg_catalog.pg_class reltable JOIN pg_catalog.pg_attribute attr ON (reltable.oid = attr.attrelid) JOIN pg_catalog.pg_namespace namespace ON (reltable.relnamespace = namespace.oid)    JOIN (SELECT index.indexrelid, index.indrelid, index.indisprimary,  information_schema._pg_expandarray(index.indkey) AS keys FROM pg_catalog.pg_index index) i ON (attr.attnum = (i.keys).x AND attr.attrelid = i.indrelid) WHERE i.indisprimary  ".length());
    String str1 = (String)paramArguments.getArgument(10);
    if (str1 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND namespace.nspname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND namespace.nspname "), " AND namespace.nspname ".length());
      appendPatternCondition(localStringBuilder, str1, paramGreenplumImplConnection, false);
    }
    String str2 = (String)paramArguments.getArgument(11);
    if (str2 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND reltable.relname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND reltable.relname "), " AND reltable.relname ".length());
      appendPatternCondition(localStringBuilder, str2, paramGreenplumImplConnection, false);
    }
    // No space comes before ORDER BY. After a filter, the text ends with a closing quote; with no
    // filters, the base query's trailing spaces separate the two.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("ORDER BY 1"), com.seltera.greenplumutil.StringAccess.getOffset("ORDER BY 1"), "ORDER BY 1".length());
    paramArguments.release();
    paramContext.finish();
    return localStringBuilder.toString();
  }

  /**
   * Combines the filters of the exported and imported key queries: arguments 2 and 3 pin the
   * referenced table and 6 and 7 the referencing one, all as exact matches. Argument 5 is compared
   * with current_database(), which has a single value for the whole query, so it either keeps
   * every row or removes them all. Example: in a session on database sales, an argument of sales
   * keeps the rows, and any other name yields an empty result.
   */
  static String getCrossReferenceQuery(GreenplumImplConnection paramGreenplumImplConnection, MetaDataArguments paramArguments, MetaDataContext paramContext)
  {
    StringBuilder localStringBuilder = paramGreenplumImplConnection.getStringBuilder();
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN 'c' THEN 0 WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN 'c' THEN 0WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype='p'),(SELECT * FROM generate_series(1,"), com.seltera.greenplumutil.StringAccess.getOffset("SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN 'c' THEN 0 WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN 'c' THEN 0WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype='p'),(SELECT * FROM generate_series(1,"), "SELECT distinct null as pkcat,n.nspname as pkschema,c.relname as pkname,a.attname as pkcolname,null as fkcat,fn.nspname as fkschema,fc.relname as fkname,fa.attname as fkcolname,s.n as kseq,CASE f.confupdtype WHEN 'c' THEN 0 WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS UPDATE_RULE, CASE f.confdeltype WHEN 'c' THEN 0WHEN 'n' THEN 2 WHEN 'd' THEN 4 WHEN 'r' THEN 1 WHEN 'a' THEN 3 ELSE NULL END AS DELETE_RULE,f.conname as fkkname,pr.conname as pkkname,(CASE WHEN NOT f.condeferrable THEN 7 WHEN f.condeferred THEN 5 ELSE 6 END) as defer FROM pg_catalog.pg_attribute a,pg_catalog.pg_attribute fa,pg_catalog.pg_class c,pg_catalog.pg_class fc,pg_catalog.pg_namespace n,pg_catalog.pg_namespace fn,pg_catalog.pg_constraint f left join pg_catalog.pg_constraint pr on(f.confrelid=pr.conrelid and pr.contype='p'),(SELECT * FROM generate_series(1,".length());
    localStringBuilder.append(paramGreenplumImplConnection.maxIndexKeys);
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(",1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype='f' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,'USAGE')"), com.seltera.greenplumutil.StringAccess.getOffset(",1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype='f' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,'USAGE')"), ",1))s(n)WHERE fn.oid=fc.relnamespace AND n.oid=c.relnamespace AND c.oid=f.confrelid AND fc.oid=f.conrelid AND a.attrelid=f.confrelid AND fa.attrelid=f.conrelid AND a.attnum=f.confkey[s.n] AND fa.attnum=f.conkey[s.n] AND f.contype='f' AND f.conkey[s.n]<>0 AND has_schema_privilege(n.oid,'USAGE')".length());
    String str1 = (String)paramArguments.getArgument(2);
    if (str1 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND n.nspname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length());
      appendPatternCondition(localStringBuilder, str1, paramGreenplumImplConnection, false);
    }
    String str2 = (String)paramArguments.getArgument(3);
    if (str2 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND c.relname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length());
      appendPatternCondition(localStringBuilder, str2, paramGreenplumImplConnection, false);
    }
    String str3 = (String)paramArguments.getArgument(5);
    if (str3 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND current_database() "), com.seltera.greenplumutil.StringAccess.getOffset(" AND current_database() "), " AND current_database() ".length());
      appendPatternCondition(localStringBuilder, str3, paramGreenplumImplConnection, false);
    }
    String str4 = (String)paramArguments.getArgument(6);
    if (str4 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND fn.nspname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND fn.nspname "), " AND fn.nspname ".length());
      appendPatternCondition(localStringBuilder, str4, paramGreenplumImplConnection, false);
    }
    String str5 = (String)paramArguments.getArgument(7);
    if (str5 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND fc.relname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND fc.relname "), " AND fc.relname ".length());
      appendPatternCondition(localStringBuilder, str5, paramGreenplumImplConnection, false);
    }
    // Sorted like the exported keys: by the referencing catalog, schema and table, then by key
    // sequence.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" order by 5,6,7,9"), com.seltera.greenplumutil.StringAccess.getOffset(" order by 5,6,7,9"), " order by 5,6,7,9".length());
    paramArguments.release();
    paramContext.finish();
    return localStringBuilder.toString();
  }

  /**
   * Builds index information from rows joined to the filtered relations w. Check constraints give
   * type 3 and non_unique 1, with the constraint text as the filter condition. Indexes give type 1
   * when clustered, 2 for hash and 3 otherwise, with non_unique 0 when unique. A final UNION adds
   * one row per relation with type 0 and null index fields. Schema and table (arguments 2 and 3)
   * are exact matches.
   */
  static String getIndexInfoQuery(GreenplumImplConnection paramGreenplumImplConnection, MetaDataArguments paramArguments, MetaDataContext paramContext)
  {
    StringBuilder localStringBuilder = paramGreenplumImplConnection.getStringBuilder();
    // non_unique comes from the joined row's unique field. pagesCol falls back to the relation's
    // own page count when the joined row has none, as with check constraints, whose pages is NULL.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("SELECT null as cat,w.nspname as schem,w.relname as TabName,i.unique as non_unique,w.nspname as iqualifier,i.conname as iname,i.type,s.n as ordinalPos,a.attname as colname,'A'::char as ascdesc,NULL as cardinalityCol,COALESCE(i.pages,w.relpages) as pagesCol,i.consrc as FilterCondition FROM (SELECT c.oid,c.relpages,null,n.nspname,c.relname FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c WHERE c.relnamespace=n.oid "), com.seltera.greenplumutil.StringAccess.getOffset("SELECT null as cat,w.nspname as schem,w.relname as TabName,i.unique as non_unique,w.nspname as iqualifier,i.conname as iname,i.type,s.n as ordinalPos,a.attname as colname,'A'::char as ascdesc,NULL as cardinalityCol,COALESCE(i.pages,w.relpages) as pagesCol,i.consrc as FilterCondition FROM (SELECT c.oid,c.relpages,null,n.nspname,c.relname FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c WHERE c.relnamespace=n.oid "), "SELECT null as cat,w.nspname as schem,w.relname as TabName,i.unique as non_unique,w.nspname as iqualifier,i.conname as iname,i.type,s.n as ordinalPos,a.attname as colname,'A'::char as ascdesc,NULL as cardinalityCol,COALESCE(i.pages,w.relpages) as pagesCol,i.consrc as FilterCondition FROM (SELECT c.oid,c.relpages,null,n.nspname,c.relname FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c WHERE c.relnamespace=n.oid ".length());
    String str1 = (String)paramArguments.getArgument(2);
    if (str1 != null)
    {
      // These filters land inside the w subquery, whose WHERE clause the base text leaves open for
      // them.
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND n.nspname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length());
      appendPatternCondition(localStringBuilder, str1, paramGreenplumImplConnection, false);
    }
    String str2 = (String)paramArguments.getArgument(3);
    if (str2 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND c.relname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length());
      appendPatternCondition(localStringBuilder, str2, paramGreenplumImplConnection, false);
    }
    // Both UNION branches turn their key array into text[] through array_to_string and
    // string_to_array, so they yield one column type; the attribute join below casts each element
    // back to int2. The type codes 0 to 3 follow the DatabaseMetaData table index values:
    // statistic, clustered, hashed, other.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(")w LEFT JOIN(SELECT 3 AS type,NULL AS pages,1 AS unique,conrelid,conname,string_to_array(array_to_string(conkey,' '),' ')AS conkey,consrc FROM pg_catalog.pg_constraint WHERE contype='c' UNION SELECT CASE WHEN i.indisclustered THEN 1 WHEN m.amname='hash'THEN 2 ELSE 3 END,c.relpages,CASE WHEN i.indisunique THEN 0 ELSE 1 END,i.indrelid,c.relname,string_to_array(array_to_string(ARRAY[i.indkey],' '),' '),NULL FROM pg_catalog.pg_index i LEFT JOIN pg_catalog.pg_class c ON c.oid=i.indexrelid,pg_catalog.pg_am m WHERE m.oid=c.relam)i ON(i.conrelid=w.oid),(SELECT * FROM generate_series(1,"), com.seltera.greenplumutil.StringAccess.getOffset(")w LEFT JOIN(SELECT 3 AS type,NULL AS pages,1 AS unique,conrelid,conname,string_to_array(array_to_string(conkey,' '),' ')AS conkey,consrc FROM pg_catalog.pg_constraint WHERE contype='c' UNION SELECT CASE WHEN i.indisclustered THEN 1 WHEN m.amname='hash'THEN 2 ELSE 3 END,c.relpages,CASE WHEN i.indisunique THEN 0 ELSE 1 END,i.indrelid,c.relname,string_to_array(array_to_string(ARRAY[i.indkey],' '),' '),NULL FROM pg_catalog.pg_index i LEFT JOIN pg_catalog.pg_class c ON c.oid=i.indexrelid,pg_catalog.pg_am m WHERE m.oid=c.relam)i ON(i.conrelid=w.oid),(SELECT * FROM generate_series(1,"), ")w LEFT JOIN(SELECT 3 AS type,NULL AS pages,1 AS unique,conrelid,conname,string_to_array(array_to_string(conkey,' '),' ')AS conkey,consrc FROM pg_catalog.pg_constraint WHERE contype='c' UNION SELECT CASE WHEN i.indisclustered THEN 1 WHEN m.amname='hash'THEN 2 ELSE 3 END,c.relpages,CASE WHEN i.indisunique THEN 0 ELSE 1 END,i.indrelid,c.relname,string_to_array(array_to_string(ARRAY[i.indkey],' '),' '),NULL FROM pg_catalog.pg_index i LEFT JOIN pg_catalog.pg_class c ON c.oid=i.indexrelid,pg_catalog.pg_am m WHERE m.oid=c.relam)i ON(i.conrelid=w.oid),(SELECT * FROM generate_series(1,".length());
    localStringBuilder.append(paramGreenplumImplConnection.maxIndexKeys);
    // Position s.n selects the s.n-th key column; past the end of a key, the element is null and
    // the row drops out. So an index on columns 2 and 5 yields ordinalPos 1 and 2 only.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(",1))s(n),pg_catalog.pg_attribute a WHERE a.attrelid=w.oid AND a.attnum=i.conkey[s.n]::int2 "), com.seltera.greenplumutil.StringAccess.getOffset(",1))s(n),pg_catalog.pg_attribute a WHERE a.attrelid=w.oid AND a.attnum=i.conkey[s.n]::int2 "), ",1))s(n),pg_catalog.pg_attribute a WHERE a.attrelid=w.oid AND a.attnum=i.conkey[s.n]::int2 ".length());
    // The per-relation statistic row. Its WHERE clause is open, so the schema and table filters
    // are appended a second time below to restrict it to the same relations.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars("UNION SELECT null,n.nspname,c.relname,0,null,null,0,0,null,null,null,null,null FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c WHERE c.relnamespace=n.oid "), com.seltera.greenplumutil.StringAccess.getOffset("UNION SELECT null,n.nspname,c.relname,0,null,null,0,0,null,null,null,null,null FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c WHERE c.relnamespace=n.oid "), "UNION SELECT null,n.nspname,c.relname,0,null,null,0,0,null,null,null,null,null FROM pg_catalog.pg_namespace n,pg_catalog.pg_class c WHERE c.relnamespace=n.oid ".length());
    if (str1 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND n.nspname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND n.nspname "), " AND n.nspname ".length());
      appendPatternCondition(localStringBuilder, str1, paramGreenplumImplConnection, false);
    }
    if (str2 != null)
    {
      localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" AND c.relname "), com.seltera.greenplumutil.StringAccess.getOffset(" AND c.relname "), " AND c.relname ".length());
      appendPatternCondition(localStringBuilder, str2, paramGreenplumImplConnection, false);
    }
    // Sorts by non_unique, type, index name and ordinal position. Among rows with non_unique 0,
    // the statistic row (type 0) comes before unique indexes, and check constraints (non_unique 1)
    // sort after all unique entries.
    localStringBuilder.append(com.seltera.greenplumutil.StringAccess.getChars(" ORDER BY 4,7,6,8"), com.seltera.greenplumutil.StringAccess.getOffset(" ORDER BY 4,7,6,8"), " ORDER BY 4,7,6,8".length());
    // The schema and table values were read earlier and reused for the second filter set, so
    // releasing the arguments only now does not lose them.
    paramArguments.release();
    paramContext.finish();
    return localStringBuilder.toString();
  }
}
