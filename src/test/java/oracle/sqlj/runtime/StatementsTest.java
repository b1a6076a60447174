/*
 * Drives profile statements end to end against a database: binds and column defines, callable
 * statements with out parameters, batching through the execution context, dynamic SQL built from
 * meta binds, and type closures for ORAData and serialized objects. One DefaultContext is opened
 * before all tests and shared, together with the ST_EMP and ST_OBJ tables and two Java function
 * aliases. Tests build their own profiles with the entry and type helpers. The batching tests
 * restore batching and the batch limit in finally blocks because every test shares one execution
 * context.
 */
package oracle.sqlj.runtime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Locale;

import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sqlj.runtime.ExecutionContext;
import sqlj.runtime.profile.EntryInfo;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;
import sqlj.runtime.profile.TypeInfo;
import sqlj.runtime.profile.ref.RTCallableStatement;
import sqlj.runtime.ref.DefaultContext;

/**
 * Statements of a profile on the stand-in database: binds, defines, calls, batching, dynamic
 * SQL and type closures.
 */
public class StatementsTest
{
   /**
    * Shared by all tests; rows one test inserts stay in ST_EMP, so counts filter on names or ids
    * that only one test uses.
    */
   static DefaultContext ctx;

   /** Functions that the calls below run. */
   public static int twice(int x) { return 2 * x; }

   /**
    * Bound to ST_ECHO; returns its argument, so a RAW value makes a round trip.
    */
   public static byte[] echo(byte[] b) { return b; }

   /** A serializable Java object that is no JDBC type. */
   public static class Payload implements Serializable
   {
      String text;
      Payload(String text) { this.text = text; }
   }

   /** An ORAData class: its Datum holds a number. */
   public static class Money implements ORAData
   {
      BigDecimal amount;
      /**
       * Takes any value through its string form, so both an Integer and a number returned by JDBC
       * become a BigDecimal.
       */
      Money(Object amount) { this.amount = new BigDecimal(amount.toString()); }
      public Datum toDatum(Connection c) { return new Datum(amount); }
      /**
       * The factory rebuilds a Money from the Datum's JDBC value, which is how out values are read
       * back as Money.
       */
      public static ORADataFactory getFactory() { return (d, sqlType) -> new Money(d.toJdbc()); }
   }

   @BeforeAll
   static void open() throws SQLException
   {
      ctx = new DefaultContext(ContextsTest.withURL(new OracleSqljDataSource()).getConnection());
      Statement st = ctx.getConnection().createStatement();
      st.execute("CREATE TABLE ST_EMP (ID NUMBER, NAME VARCHAR2(20))");
      st.execute("CREATE TABLE ST_OBJ (ID NUMBER, R RAW(2000), B BLOB)");
      // Each alias maps a SQL function name onto a public static method of this class, so the
      // calls below run twice and echo.
      st.execute("CREATE ALIAS ST_TWICE FOR 'oracle.sqlj.runtime.StatementsTest.twice'");
      st.execute("CREATE ALIAS ST_ECHO FOR 'oracle.sqlj.runtime.StatementsTest.echo'");
   }

   static OraTypeInfo type(String javaType, int sqlType, int size)
   {
      return new OraTypeInfo(new TypeInfo(javaType, sqlType), size);
   }

   static final OraTypeInfo INT = type("java.lang.Integer", Types.INTEGER, 0);
   static final OraTypeInfo STR = type("java.lang.String", Types.VARCHAR, 0);

   /**
    * Fills null for the define data and its type names and a fixed false before fixedChar; params
    * are the parameter types in bind order.
    */
   static OraEntryInfo entry(String sql, int stmtType, int role, Object[] metaBinds, boolean batchable,
                             boolean fixedChar, OraTypeInfo... params)
   {
      return new OraEntryInfo(new EntryInfo(sql, stmtType, role, metaBinds), params, null, null,
                              batchable, false, fixedChar);
   }

   static OraProfile profile(OraEntryInfo... entries)
   {
      return new OraProfile(ctx, entries, false);
   }

   static int count(String where) throws SQLException
   {
      // where is pasted into the SQL text, so callers pass literal conditions.
      ResultSet rs = ctx.getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM ST_EMP WHERE " + where);
      rs.next();
      return rs.getInt(1);
   }

   static RTStatement insert(OraProfile p, int index, int id, String name) throws SQLException
   {
      // In a pending batch this can be the statement already queued for the entry, so the binds go
      // onto it before each execute.
      RTStatement s = p.getStatement(index);
      s.setObject(1, Integer.valueOf(id));
      s.setString(2, name);
      return s;
   }

   @Test
   void insertsAndQueriesWithDefines() throws SQLException
   {
      OraEntryInfo ins = new OraEntryInfo(new EntryInfo("INSERT INTO ST_EMP VALUES (?, ?)", 1, 0, null),
                                          new OraTypeInfo[] {INT, type("java.lang.String", Types.VARCHAR, 20)},
                                          null, null, false, true, false);
      // Role 8 with define data and one int parameter; the assertions below expect a fetch size of
      // 2 on the prepared statement.
      OraEntryInfo sel = new OraEntryInfo(new EntryInfo("SELECT ID, NAME, NAME FROM ST_EMP WHERE ID = ?", 1, 8, null),
                                          new OraTypeInfo[] {INT}, new int[] {2002, 0, 12, 20, 2003, 0},
                                          new String[] {"T_NUM", "T_ARR"}, false, false, false);
      OraProfile p = profile(ins, sel);
      assertEquals(1, ctx.getExecutionContext().executeUpdate(insert(p, 0, 1, "KING")));

      OraRTStatement q = (OraRTStatement)p.getStatement(1);
      assertEquals(2, q.getOraclePreparedStatement().getFetchSize());
      q.setObject(1, Integer.valueOf(1));
      RTResultSet rs = q.executeRTQuery();
      assertTrue(rs.next());
      assertEquals("KING", rs.getString(2));
      assertFalse(q.doDefines());
      rs.close();
      // Closing the result set is expected to close the underlying prepared statement too.
      assertTrue(q.getOraclePreparedStatement().isClosed());
   }

   @Test
   void callsReadOutParametersRegisteredBothWays() throws SQLException
   {
      // Entries 0 and 1 differ only in the size of the return type, 10 against 0, so the loop
      // checks that out parameters read the same either way; entry 2 returns a decimal literal.
      OraProfile p = profile(entry("{? = call ST_TWICE(?)}", 4, 0, null, false, false, type("java.lang.Integer", Types.INTEGER, 10), INT),
                             entry("{? = call ST_TWICE(?)}", 4, 0, null, false, false, INT, INT),
                             entry("{? = call 14.625}", 4, 0, null, false, false, type("java.math.BigDecimal", Types.NUMERIC, 0)));
      for (int i = 0; i < 2; i++)
      {
         RTCallableStatement c = (RTCallableStatement)p.getStatement(i);
         c.registerOutParameter(1, Types.INTEGER);
         c.setObject(2, Integer.valueOf(21));
         c.execute();
         // 42 is 2 times 21; it reads as Integer and as BigDecimal, while a String read is refused
         // with SQLException.
         assertEquals(Integer.valueOf(42), c.getObject(1, Integer.class));
         assertEquals(new BigDecimal(42), c.getBigDecimal(1));
         assertThrows(SQLException.class, () -> c.getObject(1, String.class));
      }
      RTCallableStatement d = (RTCallableStatement)p.getStatement(2);
      d.registerOutParameter(1, Types.NUMERIC);
      d.execute();
      assertEquals(new BigDecimal("14.625"), d.getBigDecimal(1));
   }

   @Test
   void batchesExecutionsOfOneEntryUntilAnotherComes() throws SQLException
   {
      // Two batchable entries on one table with the columns in different order, so switching
      // entries shows when a pending batch is sent.
      OraProfile p = profile(entry("INSERT INTO ST_EMP VALUES (?, ?)", 1, 0, null, true, false, INT, STR),
                             entry("INSERT INTO ST_EMP (NAME, ID) VALUES (?, ?)", 1, 0, null, true, false, STR, INT));
      ExecutionContext ec = ctx.getExecutionContext();
      ec.setBatching(true);
      try
      {
         RTStatement first = insert(p, 0, 10, "B1");
         // A queued execute returns Statement.SUCCESS_NO_INFO and writes nothing until the batch
         // is sent.
         assertEquals(Statement.SUCCESS_NO_INFO, ec.executeUpdate(first));
         for (int id = 11; id <= 12; id++)
         {
            RTStatement s = insert(p, 0, id, "B1");
            // While a batch is pending, the profile returns the same statement for the entry, so
            // ids 11 and 12 join it.
            assertSame(first, s);
            ec.executeUpdate(s);
         }
         assertEquals(0, count("NAME = 'B1'"));

         RTStatement other = p.getStatement(1);
         other.setString(1, "B2");
         other.setObject(2, Integer.valueOf(13));
         // Executing another entry first sends the three queued B1 inserts and closes their
         // statement; the B2 insert starts a batch of its own, which executeBatch then sends with
         // count 1.
         ec.executeUpdate(other);
         assertEquals(3, count("NAME = 'B1'"));
         assertTrue(((OraRTStatement)first).getOraclePreparedStatement().isClosed());
         assertArrayEquals(new int[] {1}, ec.executeBatch());
         assertEquals(1, count("NAME = 'B2'"));
         // With nothing queued, executeBatch returns null.
         assertNull(ec.executeBatch());

         ec.executeUpdate(insert(p, 0, 14, "B3"));
         RTStatement cleared = p.getStatement(0);
         // clearBatch drops the queued B3 insert without running it and closes its statement.
         ec.getBatchContext().clearBatch();
         assertEquals(0, count("NAME = 'B3'"));
         assertTrue(((OraRTStatement)cleared).getOraclePreparedStatement().isClosed());
      }
      finally
      {
         // Sends whatever is still queued, so a failed assertion leaves no pending batch for later
         // tests.
         ec.executeBatch();
         ec.setBatching(false);
      }
   }

   @Test
   void batchLimits() throws SQLException
   {
      OraProfile p = profile(entry("INSERT INTO ST_EMP VALUES (?, ?)", 1, 0, null, true, false, INT, STR));
      ExecutionContext ec = ctx.getExecutionContext();
      ec.setBatching(true);
      try
      {
         // With a limit of 2, ids 20 and 21 are sent as soon as the second is queued; 22 stays
         // queued until executeBatch, which returns one count.
         ec.setBatchLimit(2);
         // -7 is refused, while -1 is accepted in the loop below.
         assertThrows(SQLException.class, () -> ec.setBatchLimit(-7));
         for (int id = 20; id < 23; id++)
            ec.executeUpdate(insert(p, 0, id, "L2"));
         assertEquals(2, count("NAME = 'L2'"));
         assertArrayEquals(new int[] {1}, ec.executeBatch());

         OraRTStatement.OraBatchContext batch;
         // For -1 and 0 the cached statement survives 19 lookups; after 19 more executes only
         // limit 0 still holds it, so with -1 the batch has been sent by the twentieth execute and
         // with 0 it is still pending.
         for (int limit : new int[] {-1, 0})
         {
            ec.setBatchLimit(limit);
            ec.executeUpdate(insert(p, 0, 30, "L"));
            batch = (OraRTStatement.OraBatchContext)ec.getBatchContext();
            for (int i = 1; i < 20; i++)
               assertNotNull(batch.getCachedStatement(p, 0), "limit " + limit + " at " + i);
            // An empty profile has no cached statement at index 0.
            assertNull(batch.getCachedStatement(profile(), 0));
            for (int i = 1; i < 20; i++)
               ec.executeUpdate(insert(p, 0, 30, "L"));
            assertEquals(limit == 0, batch.getCachedStatement(p, 0) != null, "limit " + limit);
            ec.executeBatch();
         }
         ec.setBatchLimit(5);
         ec.executeUpdate(insert(p, 0, 40, "L"));
         // While a batch is pending, -5 is refused, and the message names the value.
         SQLException e = assertThrows(SQLException.class, () -> ec.setBatchLimit(-5));
         assertTrue(e.getMessage().contains("-5"));
      }
      finally
      {
         ec.executeBatch();
         // Puts the shared limit back to 0, the value under which the batch above stayed pending.
         ec.setBatchLimit(0);
         ec.setBatching(false);
      }
   }

   @Test
   void dynamicSQLReplaysItsBindsOnTheStatementPreparedAtExecute() throws SQLException
   {
      // parameter 1 names the table; 2 and 3 are bound at JDBC positions 2 and 1
      OraProfile p = profile(entry("INSERT INTO :TABLE (NAME, ID) VALUES (?, ?)", 1, 0, new Object[] {":TABLE", 2, 1},
                                   false, false, STR, type("java.lang.Integer", Types.INTEGER, 10), STR),
                             entry("{? = call :FN(?)}", 4, 0, new Object[] {1, ":FN", 2}, false, false,
                                   type("java.lang.Integer", Types.INTEGER, 10), STR, INT),
                             entry("SELECT COUNT(*) FROM ST_EMP WHERE ID = ? AND NAME = ?", 1, 0, new Object[] {2, 1},
                                   false, true, STR, INT));
      // In each meta bind array, item i belongs to parameter i+1 and is either a :NAME placeholder
      // that the parameter's text replaces in the SQL, or the JDBC position it binds to; the last
      // entry binds 50 at position 1 and DYN at position 2.
      RTStatement s = p.getStatement(0);
      s.setString(1, "ST_EMP");
      s.setObject(2, Integer.valueOf(50));
      s.setString(3, "DYN");
      // No JDBC statement exists before execute, which first builds the SQL from the bound table
      // name.
      assertNull(s.getJDBCPreparedStatement());
      assertEquals(1, s.executeUpdate());
      assertEquals(1, count("ID = 50 AND NAME = 'DYN'"));

      s = p.getStatement(2);
      s.setString(1, "DYN");
      s.setObject(2, Integer.valueOf(50));
      s.setFetchSize(5);
      RTResultSet rs = s.executeRTQuery();
      assertTrue(rs.next());
      assertEquals(1, rs.getIntNoNull(1));
      // The fetch size set before execute is carried over to the statement prepared at execute
      // time.
      assertEquals(5, s.getJDBCPreparedStatement().getFetchSize());

      // Here the function name comes from parameter 2, and the argument in parameter 3 binds at
      // JDBC position 2.
      RTCallableStatement c = (RTCallableStatement)p.getStatement(1);
      c.registerOutParameter(1, Types.INTEGER);
      c.setString(2, "ST_TWICE");
      c.setObject(3, Integer.valueOf(8));
      c.execute();
      assertEquals(Integer.valueOf(16), c.getObject(1, Integer.class));
      assertEquals(new BigDecimal(16), c.getBigDecimal(1));
   }

   @Test
   void typeClosuresBindAndReadORADataAndSerializedObjects() throws SQLException
   {
      // The Java type chooses the handling: Money goes through its ORAData factory, Payload
      // through Java serialization to RAW or BLOB.
      OraTypeInfo money = type(Money.class.getName(), Types.NUMERIC, 0);
      OraTypeInfo raw = type(Payload.class.getName(), OraConsts.RAW, 0);
      OraProfile p = profile(entry("{? = call ST_TWICE(?)}", 4, 0, null, false, false, money, money),
                             entry("{? = call ST_ECHO(?)}", 4, 0, null, false, false, raw, raw),
                             entry("INSERT INTO ST_OBJ VALUES (1, ?, ?)", 1, 0, null, false, false,
                                   raw, type(Payload.class.getName(), OraConsts.BLOB, 0)),
                             entry("{? = call (SELECT B FROM ST_OBJ WHERE ID = 1)}", 4, 0, null, false, false,
                                   type(Payload.class.getName(), OraConsts.BLOB, 0)));
      RTCallableStatement c = (RTCallableStatement)p.getStatement(0);
      c.registerOutParameter(1, Types.NUMERIC);
      // 21 goes in as a Money Datum, and ST_TWICE's 42 comes back rebuilt by Money's factory.
      c.setObject(2, new Money(21));
      c.execute();
      assertEquals(new BigDecimal(42), ((Money)c.getObject(1, Money.class)).amount);

      c = (RTCallableStatement)p.getStatement(1);
      c.registerOutParameter(1, OraConsts.RAW);
      c.setObject(2, new Payload("echo"));
      c.execute();
      assertEquals("echo", ((Payload)c.getObject(1, Payload.class)).text);

      // Serializes one Payload into the RAW column and another into the BLOB column; entry 3 reads
      // the BLOB back and deserializes it.
      RTStatement s = p.getStatement(2);
      s.setObject(1, new Payload("raw"));
      s.setObject(2, new Payload("blob"));
      s.executeUpdate();
      c = (RTCallableStatement)p.getStatement(3);
      c.registerOutParameter(1, OraConsts.BLOB);
      c.execute();
      assertEquals("blob", ((Payload)c.getObject(1, Payload.class)).text);
   }

   @Test
   void aSerializedObjectBoundToAnotherSQLTypeRaisesORT0010InTheDefaultLocale() throws SQLException
   {
      OraProfile p = profile(entry("INSERT INTO ST_EMP (NAME) VALUES (?)", 1, 0, null, false, false,
                                   type(Payload.class.getName(), Types.VARCHAR, 0)));
      // The message follows the default locale, so the locale is saved and restored in finally to
      // leave other tests unaffected.
      Locale locale = Locale.getDefault();
      try
      {
         Locale.setDefault(Locale.ENGLISH);
         SQLException e = assertThrows(SQLException.class, () -> p.getStatement(0).setObject(1, new Payload("x")));
         assertEquals("ORT-0010: Java serialization is not supported for SQL type: 12", e.getMessage());
         assertEquals("08000", e.getSQLState());
         // Under the iw locale the text changes, but the ORT-0010 prefix and the SQL type number
         // at the end stay.
         Locale.setDefault(new Locale("iw"));
         e = assertThrows(SQLException.class, () -> p.getStatement(0).setObject(1, new Payload("x")));
         assertTrue(e.getMessage().startsWith("ORT-0010: \u05d4\u05de\u05e8\u05ea"), e.getMessage());
         assertTrue(e.getMessage().endsWith(": 12"));
      }
      finally
      {
         Locale.setDefault(locale);
      }
   }

   @Test
   void theClosureFollowsTheJavaType()
   {
      OraProfile p = profile();
      // Money, an ORAData class, and Payload, a serializable class, get their own closure
      // subclasses, while the JDBC types and ContextsTest, which is neither, get the base
      // OraTypeClosure.
      assertSame(OraTypeClosure.ORADataClosure.class, p.getTypeClosure(type(Money.class.getName(), 2, 0)).getClass());
      assertSame(OraTypeClosure.SerializableClosure.class, p.getTypeClosure(type(Payload.class.getName(), -2, 0)).getClass());
      for (String jdbcType : new String[] {"java.lang.String", "java.math.BigDecimal", "int", "byte[]", ContextsTest.class.getName()})
         assertSame(OraTypeClosure.class, p.getTypeClosure(type(jdbcType, 12, 0)).getClass(), jdbcType);
   }
}
