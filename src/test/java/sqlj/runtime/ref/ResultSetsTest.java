/*
 * Tests the profile runtime's result-set wrapper OraRTResultSet and the iterator base
 * ResultSetIterImpl against a database opened through a jdbc:oracle: URL. tables() runs once and
 * fills RS_T with a full row (ID 1) and a row whose columns other than ID are all NULL (ID 2),
 * plus RS_U with two rows. query() builds a one-entry OraProfile and executes its only statement,
 * and most tests order by ID so that the first next() gives values and the second gives SQL NULLs.
 * The static context and box7 are shared by every test, and the for-update test changes RS_U's
 * second NAME.
 */
package sqlj.runtime.ref;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.*;
import java.util.*;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.*;
import oracle.sqlj.runtime.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sqlj.runtime.*;
import sqlj.runtime.profile.*;

/**
 * Result sets of profile queries: getters, getObject by class, closing; iterators.
 */
class ResultSetsTest
{
   /**
    * Opened in tables(); every query, profile and scrollable() uses its connection, so all tests
    * share one session and its tables.
    */
   static DefaultContext ctx;
   /**
    * Serialized Box(7), stored in both B (RAW) and L (BLOB) of row 1, so tests can compare raw
    * bytes or deserialize back to a Box.
    */
   static byte[] box7;

   /** An iterator class as a translator declares "#sql iterator EmpIter (int id, String name)". */
   public static class EmpIter extends ResultSetIterImpl
   {
      /**
       * Column positions found by label in the constructor, not column values.
       */
      int id, name;

      /**
       * 2 is the column count the base class checks; UpdIter passes 3 instead.
       */
      public EmpIter(RTResultSet rs) throws SQLException { this(rs, 2); }

      EmpIter(RTResultSet rs, int cols) throws SQLException
      {
         // The base checks the column count before the label lookups; a failure there or a missing
         // label throws, and the test shows the result set is then closed.
         super(rs, cols);
         id = findColumn("ID");
         name = findColumn("NAME");
      }

      /**
       * getIntNoNull throws SQLNullException on SQL NULL rather than returning 0.
       */
      public int id() throws SQLException { return resultSet.getIntNoNull(id); }
      public String name() throws SQLException { return resultSet.getString(name); }
   }

   /** The same for update: its query may add the row id. */
   public static class UpdIter extends EmpIter implements ForUpdate
   {
      /**
       * The test shows a two-column query without "sjT_rowid" still builds an UpdIter, while a
       * one-column query is reported as "expected 2, found 1".
       */
      public UpdIter(RTResultSet rs) throws SQLException { super(rs, 3); findColumn("sjT_rowid"); }
   }

   /** A positional iterator, for a cursor column (H2 names a ROW's fields C1, C2). */
   public static class RowIter extends ResultSetIterImpl
   {
      /**
       * Positional: no label lookups, so the test reads the ROW's fields through resultSet by
       * index.
       */
      public RowIter(RTResultSet rs) throws SQLException { super(rs, 2); }
   }

   public static class Emp implements SQLData
   {
      String name;
      public String getSQLTypeName() { return "RS_EMP"; }
      /**
       * The ROW's first field (ID) is read and dropped; only the second becomes name.
       */
      public void readSQL(SQLInput in, String type) throws SQLException { in.readInt(); name = in.readString(); }
      public void writeSQL(SQLOutput out) {}
   }

   /**
    * Not in the type map the test sets; it carries the same SQL type name in _SQL_NAME.
    */
   public static class NamedEmp extends Emp { public static final String _SQL_NAME = "RS_EMP"; }

   public static class Ora implements ORAData
   {
      List got;
      /**
       * Records the factory's arguments, the Datum's JDBC value and the SQL type code, so a test
       * can compare against e.g. ["KING", VARCHAR].
       */
      Ora(Datum d, int type) { got = List.of(d.toJdbc(), type); }
      public Datum toDatum(Connection c) { return null; }
      /**
       * The factory is the constructor itself, so create(d, type) builds an Ora recording those
       * arguments.
       */
      public static ORADataFactory getFactory() { return Ora::new; }
   }

   public static class Custom implements CustomDatum
   {
      List got;
      Custom(Datum d, int type) { got = List.of(d.toJdbc(), type); }
      public static CustomDatumFactory getFactory() { return Custom::new; }
   }

   /**
    * A record compares by v, so a deserialized copy equals new Box(7).
    */
   public record Box(int v) implements Serializable {}

   /**
    * Lets the NULL test hold differently typed getters in one array and call each on column 1.
    */
   interface Get { Object get(int i) throws SQLException; }

   static byte[] serialize(Object o) throws IOException
   {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(bos);
      oos.writeObject(o);
      // Closing flushes the object stream so toByteArray sees every byte.
      oos.close();
      return bos.toByteArray();
   }

   /**
    * Runs once before all tests; the scripts are separated by semicolons and run in one execute().
    */
   @BeforeAll
   static void tables() throws Exception
   {
      OracleSqljDataSource ds = new OracleSqljDataSource();
      ds.setURL("jdbc:oracle:thin:@localhost:standin");
      ctx = ds.getDefaultContext();
      ctx.getConnection().createStatement().execute(
         "CREATE TABLE RS_T (ID INT PRIMARY KEY, NAME VARCHAR2(20), K INT, N NUMBER(6,2), B RAW(999), L BLOB, C CLOB);"
         + "INSERT INTO RS_T (ID) VALUES (2); CREATE TABLE RS_U (ID INT PRIMARY KEY, NAME VARCHAR2(20));"
         + "INSERT INTO RS_U VALUES (1, 'A'), (2, 'B')");
      PreparedStatement ps = ctx.getConnection().prepareStatement("INSERT INTO RS_T VALUES (1, 'KING', 1, 12.5, ?, ?, 'text')");
      // The assignment inside the call both stores box7 and binds it.
      ps.setBytes(1, box7 = serialize(new Box(7)));
      ps.setBytes(2, box7);
      ps.executeUpdate();
   }

   static OraEntryInfo entry(String sql, int role, OraTypeInfo... params)
   {
      // role passes through unchanged; the tests use 0 for queries and 6 for the UPDATE entries.
      return new OraEntryInfo(new EntryInfo(sql, 1, role, null), params, null, null, false, false, false);
   }

   static OraRTResultSet query(String sql) throws SQLException
   {
      // A new profile is built per call, so each result set has its own statement, which close()
      // can then close.
      return (OraRTResultSet)new OraProfile(ctx, new OraEntryInfo[] {entry(sql, 0)}, false).getStatement(0).executeRTQuery();
   }

   static ResultSet scrollable() throws SQLException
   {
      // A plain JDBC scroll-insensitive query giving IDs 1 and 2, used to build wrappers directly.
      return ctx.getConnection().prepareStatement("SELECT ID FROM RS_T ORDER BY ID", ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                  ResultSet.CONCUR_READ_ONLY).executeQuery();
   }

   @Test
   void readsColumns() throws Exception
   {
      OraRTResultSet rs = query("SELECT ID, NAME, N, B, C FROM RS_T ORDER BY ID");
      assertTrue(rs.next());
      assertEquals(1, rs.getIntNoNull(1));
      assertEquals("KING", rs.getString(2));
      assertEquals(new BigDecimal("12.5"), rs.getBigDecimal(3));
      assertArrayEquals(box7, rs.getBytes(4));
      assertArrayEquals(box7, rs.getBinaryStreamWrapper(4).readAllBytes());
      // The ASCII stream of NAME gives the bytes of "KING".
      assertArrayEquals("KING".getBytes(), rs.getAsciiStreamWrapper(2).readAllBytes());
      assertEquals("text", new BufferedReader(rs.getCharacterStreamWrapper(5).getReader()).readLine());
   }

   @Test
   void sqlNullRaisesFromNoNullGettersAndIsNullFromWrappers() throws SQLException
   {
      OraRTResultSet rs = query("SELECT K, NAME, B FROM RS_T ORDER BY ID");
      Get[] noNull = {rs::getBooleanNoNull, rs::getByteNoNull, rs::getShortNoNull, rs::getIntNoNull,
                      rs::getLongNoNull, rs::getFloatNoNull, rs::getDoubleNoNull};
      Get[] wrapper = {rs::getBooleanWrapper, rs::getByteWrapper, rs::getShortWrapper, rs::getIntWrapper,
                       rs::getLongWrapper, rs::getFloatWrapper, rs::getDoubleWrapper};
      // What each getter yields for K = 1 in row 1, in the order of both arrays: true for boolean,
      // 1 in each numeric type.
      Object[] one = {true, (byte)1, (short)1, 1, 1L, 1f, 1d};
      rs.next();
      for (int k = 0; k < 7; k++)
         assertEquals(List.of(one[k], one[k]), List.of(noNull[k].get(1), wrapper[k].get(1)));
      // Row 2: K is NULL, so each NoNull getter throws SQLNullException and each wrapper getter
      // gives null.
      rs.next();
      for (int k = 0; k < 7; k++)
      {
         Get g = noNull[k];
         assertThrows(SQLNullException.class, () -> g.get(1));
         assertNull(wrapper[k].get(1));
      }
      // NAME and B are also NULL on row 2, so the stream wrappers give null rather than an empty
      // stream.
      assertNull(rs.getAsciiStreamWrapper(2));
      assertNull(rs.getCharacterStreamWrapper(2));
      assertNull(rs.getBinaryStreamWrapper(3));
   }

   @Test
   void scrollsAScrollableResultAndTellsItsSensitivity() throws SQLException
   {
      OraRTResultSet rs = new OraRTResultSet(scrollable());
      assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, rs.getSensitivity());
      // Trace: last() stands on ID 2; previous() on ID 1, which is first; another previous()
      // leaves the rows, so it is false and no row is valid.
      assertTrue(rs.last() && rs.isLast() && rs.isValidRow());
      assertEquals(2, rs.getIntNoNull(1));
      assertTrue(rs.previous() && rs.isFirst());
      assertFalse(rs.previous() || rs.isValidRow());
      // absolute(2) then relative(-1) lands on ID 1; relative(5) from there runs past the end and
      // returns false.
      assertTrue(rs.absolute(2) && rs.isValidRow() && rs.relative(-1));
      assertEquals(1, rs.getIntNoNull(1));
      assertFalse(rs.relative(5) || rs.isValidRow());
      assertTrue(rs.first() && rs.isValidRow());
      rs.afterLast();
      assertTrue(rs.isAfterLast() && !rs.isValidRow() && rs.first());
      rs.beforeFirst();
      assertTrue(rs.isBeforeFirst() && !rs.isValidRow());
   }

   @Test
   void getObjectMakesEachKindOfClass() throws Exception
   {
      // RS_EMP maps to Emp while the query runs; the map is cleared right after so later tests run
      // without it.
      ctx.getConnection().setTypeMap(Map.of("RS_EMP", Emp.class));
      // Column 1 is a ROW, read below both as a cursor for RowIter and as a struct for Emp.
      OraRTResultSet rs = query("SELECT ROW(ID, NAME), NAME, ID, B, L FROM RS_T ORDER BY ID");
      ctx.getConnection().setTypeMap(null);
      rs.next();
      RowIter it = (RowIter)rs.getObject(1, RowIter.class);
      assertTrue(it.next());
      assertEquals("KING", it.resultSet.getString(2));
      assertEquals("KING", ((Emp)rs.getObject(1, Emp.class)).name);
      assertEquals("KING", ((NamedEmp)rs.getObject(1, NamedEmp.class)).name);
      assertEquals(List.of("KING", Types.VARCHAR), ((Ora)rs.getObject(2, Ora.class)).got);
      assertEquals(List.of(1, Types.INTEGER), ((Custom)rs.getObject(3, Custom.class)).got);
      assertArrayEquals(box7, (byte[])((RAW)rs.getObject(4, RAW.class)).toJdbc());
      // Both the RAW and the BLOB column deserialize to the stored Box; Object.class gives the
      // plain value 1.
      assertEquals(new Box(7), rs.getObject(4, Box.class));
      assertEquals(new Box(7), rs.getObject(5, Box.class));
      assertEquals(1, rs.getObject(3, Object.class));
   }

   static void refused(OraRTResultSet rs, int i, Class type)
   {
      SQLException e = assertThrows(SQLException.class, () -> rs.getObject(i, type));
      // The message must name the wanted class followed by " wanted".
      assertTrue(e.getMessage().contains(type.getName() + " wanted"), e.getMessage());
   }

   @Test
   void getObjectRefusesAWrongClassAndGivesNullForNull() throws SQLException
   {
      // Row 1 has values, so each wrong class is refused; row 2's NULL columns then give null
      // instead of a refusal.
      OraRTResultSet rs = query("SELECT ID, ROW(ID, NAME), B, L FROM RS_T ORDER BY ID");
      rs.next();
      refused(rs, 1, RowIter.class);
      refused(rs, 1, ORAData.class);
      refused(rs, 1, CustomDatum.class);
      refused(rs, 2, Emp.class);
      refused(rs, 3, BLOB.class);
      refused(rs, 1, Box.class);
      refused(rs, 4, String.class);
      refused(rs, 1, Blob.class);
      rs.next();
      assertNull(rs.getObject(3, RAW.class));
      assertNull(rs.getObject(3, Box.class));
      assertNull(rs.getObject(4, Object.class));
   }

   @Test
   void closeClosesTheResultSetAndItsStatement() throws SQLException
   {
      OraRTResultSet rs = query("SELECT ID FROM RS_T");
      ResultSet jrs = rs.getJDBCResultSet();
      rs.close();
      assertTrue(rs.isClosed() && jrs.isClosed() && jrs.getStatement().isClosed());
   }

   @Test
   void closeClosesTheStatementOnceAndWithItsKeyWhenStatementsAreCached() throws SQLException
   {
      List<String> calls = new ArrayList<>();
      // Records every call but getConnection, which returns the shared connection, as the method
      // name plus its first argument if any.
      OraclePreparedStatement ops = (OraclePreparedStatement)Proxy.newProxyInstance(getClass().getClassLoader(),
         new Class[] {OraclePreparedStatement.class}, (p, m, a) -> {
            if (m.getName().equals("getConnection"))
               return ctx.getConnection();
            calls.add(m.getName() + (a == null ? "" : " " + a[0]));
            return null;
         });
      // The first pass runs before the cache size is set to 5, so it closes plainly; the second,
      // with key k and a cache, uses closeWithKey; the third, with a null key, closes plainly.
      // Each pass closes twice yet records one call.
      for (String key : new String[] {"k", "k", null})
      {
         OraRTResultSet rs = new OraRTResultSet(scrollable(), ops, key, null);
         rs.close();
         rs.close();
         ConnectionContextImpl.setDefaultStmtCacheSize(5);
      }
      // Reset so later tests see no statement cache.
      ConnectionContextImpl.setDefaultStmtCacheSize(0);
      assertEquals(List.of("close", "closeWithKey k", "close"), calls);
   }

   @Test
   void anIteratorReadsItsQuery() throws SQLException
   {
      OraRTResultSet rs = query("SELECT ID, NAME FROM RS_T ORDER BY ID");
      EmpIter it = new EmpIter(rs);
      assertEquals(1006, it.getSensitivity());
      assertNull(it.getWarnings());
      assertSame(rs.getJDBCResultSet(), it.getResultSet());
      assertTrue(it.next() && !it.endFetch());
      assertEquals(1, it.id());
      assertEquals("KING", it.name());
      // The second next() reaches ID 2, the third finds no row and endFetch() turns true.
      assertTrue(it.next() && !it.next() && it.endFetch());
      it.close();
      assertTrue(it.isClosed() && rs.getJDBCResultSet().isClosed());
      // the implicit-iterator constructor
      ResultSet jrs = scrollable();
      // The same JDBC result set serves as both the iterator's JDBC result and its runtime
      // wrapper.
      ResultSetIterImpl implicit = new ResultSetIterImpl(jrs, new OraRTResultSet(jrs));
      assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, implicit.getSensitivity());
      assertTrue(implicit.next() && jrs.getInt(1) == 1);
   }

   @Test
   void anIteratorChecksItsColumnsAndClosesWhenTheyDoNotFit() throws SQLException
   {
      // Three column counts or labels that do not fit: an extra column, K in place of NAME, and a
      // single column.
      OraRTResultSet[] bad = {query("SELECT ID, NAME, K FROM RS_T"), query("SELECT ID, K FROM RS_T"), query("SELECT ID FROM RS_U")};
      assertThrows(SQLException.class, () -> new EmpIter(bad[0]));
      assertThrows(SQLException.class, () -> new EmpIter(bad[1]));
      assertEquals("wrong number of columns: expected 2, found 1",
                   assertThrows(SQLException.class, () -> new UpdIter(bad[2])).getMessage());
      // Each failed constructor has closed the result set it was given.
      assertTrue(bad[0].isClosed() && bad[1].isClosed() && bad[2].isClosed());
   }

   static OraTypeInfo type(String java, int sql)
   {
      return new OraTypeInfo(new TypeInfo(java, sql), 0);
   }

   @Test
   void aForUpdateIteratorUpdatesTheRowItStandsOn() throws SQLException
   {
      // The query adds ID under the label "sjT_rowid", and the UPDATE's second parameter is typed
      // java.lang.Object so an iterator can be bound to it.
      OraProfile p = new OraProfile(ctx, new OraEntryInfo[] {
         entry("SELECT ID, NAME, ID AS \"sjT_rowid\" FROM RS_U ORDER BY ID", 0),
         entry("UPDATE RS_U SET NAME = ? WHERE ID = ?", 6, type("java.lang.String", Types.VARCHAR),
               type("java.lang.Object", Types.INTEGER))}, false);
      UpdIter it = new UpdIter(p.getStatement(0).executeRTQuery());
      it.next();
      // Two next() calls stand the iterator on ID 2, which is why the result is "A,NEW".
      it.next();
      RTStatement st = p.getStatement(1);
      st.setString(1, "NEW");
      // Binding the iterator binds the row it stands on.
      st.setObject(2, it);
      assertEquals(1, ctx.getExecutionContext().executeUpdate(st));
      OraRTResultSet rs = query("SELECT LISTAGG(NAME, ',') WITHIN GROUP (ORDER BY ID) FROM RS_U");
      rs.next();
      assertEquals("A,NEW", rs.getString(1));
   }

   @Test
   void anIteratorWithoutTheRowIdCanNotUpdate() throws SQLException
   {
      OraProfile p = new OraProfile(ctx, new OraEntryInfo[] {
         entry("UPDATE RS_U SET NAME = NAME WHERE ID = ?", 6, type("java.lang.Object", Types.INTEGER))}, false);
      String sql = "SELECT ID, NAME FROM RS_U";
      // Neither query carries "sjT_rowid", so both kinds of iterator are refused with the same
      // message.
      for (EmpIter it : new EmpIter[] {new UpdIter(query(sql)), new EmpIter(query(sql))})
      {
         it.next();
         assertEquals("Can not use this iterator with 'where current of'",
                      assertThrows(SQLException.class, () -> p.getStatement(0).setObject(1, it)).getMessage());
      }
   }
}
