/*
 * Runs an end-to-end demonstration against a database URL. It opens a default context, creates and
 * fills an EMP table over plain JDBC, then builds a two-entry profile by hand and runs its INSERT
 * singly and in a batch, and its SELECT through a typed iterator. Afterwards it acts as the server
 * side, passing Java-serialized argument arrays to Server.invoke and Server.evaluate and printing
 * the deserialized results. Order matters: the table must exist before the profile statements run,
 * and queued inserts are only sent by executeBatch.
 */
package example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;

import oracle.jpub.reflect.RObject;
import oracle.jpub.reflect.Server;
import oracle.sqlj.runtime.OraEntryInfo;
import oracle.sqlj.runtime.OraProfile;
import oracle.sqlj.runtime.OraTypeInfo;
import oracle.sqlj.runtime.OracleSqljDataSource;

import sqlj.runtime.ExecutionContext;
import sqlj.runtime.profile.EntryInfo;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;
import sqlj.runtime.profile.TypeInfo;
import sqlj.runtime.ref.DefaultContext;
import sqlj.runtime.ref.ResultSetIterImpl;

/**
 * The README's example: plays the part of a program whose embedded SQL a translator turned
 * into calls of the runtime, and of the database server calling Server.
 */
public class Example
{
   /** An iterator class as a translator declares one for "#sql iterator EmpIter (int id, String name)". */
   public static class EmpIter extends ResultSetIterImpl
   {
      /**
       * Column indexes are looked up once by name in the constructor, so id() and name() read by
       * position and do not depend on the order of columns in the SELECT.
       */
      private int m_id, m_name;

      public EmpIter(RTResultSet rs) throws SQLException
      {
         super(rs, 2);
         m_id   = findColumn("ID");
         m_name = findColumn("NAME");
      }

      public int id() throws SQLException { return resultSet.getIntNoNull(m_id); }

      public String name() throws SQLException { return resultSet.getString(m_name); }
   }

   /** A remote object that the client sends for the server to evaluate. */
   public static class Sum implements RObject
   {
      private int m_a, m_b;

      public Sum(int a, int b) { m_a = a; m_b = b; }

      /**
       * Runs on the server side once Server.evaluate has deserialized this object; with a=2 and
       * b=3 it yields Integer 5, which is serialized back to the caller.
       */
      public Object evaluate() { return Integer.valueOf(m_a + m_b); }
   }

   public static void main(String[] args) throws Exception
   {
      OracleSqljDataSource ds = new OracleSqljDataSource();
      ds.setURL("jdbc:oracle:thin:@localhost:standin");
      DefaultContext ctx = ds.getDefaultContext("scott", "tiger");

      Statement st = ctx.getConnection().createStatement();
      st.execute("CREATE TABLE EMP (ID NUMBER(4), NAME VARCHAR2(20))");
      st.execute("INSERT INTO EMP VALUES (1, 'KING')");
      ResultSet rs = st.executeQuery("SELECT ID, NAME FROM EMP");
      while (rs.next())
         System.out.println("read over JDBC: " + rs.getInt(1) + " " + rs.getString(2));
      st.close();

      // the profile a translator writes: an INSERT and a SELECT
      OraTypeInfo id = new OraTypeInfo(new TypeInfo("java.lang.Integer", Types.INTEGER), 0);
      OraTypeInfo name = new OraTypeInfo(new TypeInfo("java.lang.String", Types.VARCHAR), 0);
      // The OraTypeInfo array gives the parameter types in bind order, and the first boolean marks
      // the entry batchable: true for this INSERT, false for the SELECT below.
      OraEntryInfo insert = new OraEntryInfo(new EntryInfo("INSERT INTO EMP VALUES (?, ?)", 1, 0, null),
                                             new OraTypeInfo[] {id, name}, null, null, true, false, false);
      OraEntryInfo select = new OraEntryInfo(new EntryInfo("SELECT ID, NAME FROM EMP ORDER BY ID", 1, 0, null),
                                             new OraTypeInfo[0], null, null, false, false, false);
      OraProfile profile = new OraProfile(ctx, new OraEntryInfo[] {insert, select}, false);
      ExecutionContext ec = ctx.getExecutionContext();

      // Entry 0 is the INSERT, so positions 1 and 2 take the id and the name.
      RTStatement stmt = profile.getStatement(0);
      stmt.setObject(1, Integer.valueOf(2));
      stmt.setString(2, "BLAKE");
      System.out.println("inserted: " + ec.executeUpdate(stmt));

      // With batching on, each executeUpdate below queues the insert instead of running it;
      // executeBatch then sends ids 3, 4 and 5 together and returns their update counts.
      ec.setBatching(true);
      for (int i = 3; i <= 5; i++)
      {
         // The statement is fetched again on every pass; while a batch is pending the profile
         // hands back the same queued statement, so each pass adds its binds to it.
         stmt = profile.getStatement(0);
         stmt.setObject(1, Integer.valueOf(i));
         stmt.setString(2, "CLERK" + i);
         ec.executeUpdate(stmt);
      }
      System.out.println("batch update counts: " + Arrays.toString(ec.executeBatch()));
      ec.setBatching(false);

      // The iterator wraps the RTResultSet of entry 1, so it reads the rows ordered by ID.
      EmpIter iter = new EmpIter(profile.getStatement(1).executeRTQuery());
      while (iter.next())
         System.out.println("read through the iterator: " + iter.id() + " " + iter.name());
      iter.close();
      // close() means close(true), so the JDBC connection is closed along with the context.
      ctx.close();

      // the database server's part: calls with serialized arguments and results
      Long vector = (Long)deserialize(Server.invoke("java.util.Vector", "Vector", "", serialize(new Object[0])));
      // Signatures use JVM descriptor letters: Ljava/lang/Object; for addElement's one parameter
      // here, and II for two ints below.
      Server.invoke(vector, "java.util.Vector", "addElement", "Ljava/lang/Object;", serialize(new Object[] {"hello"}));
      System.out.println("invoke size() on the handle: "
                         + deserialize(Server.invoke(vector, "java.util.Vector", "size", "", serialize(new Object[0]))));
      // The Integers 3 and 7 are unboxed to match the II signature, and the deserialized result is
      // 7.
      System.out.println("invoke Math.max(3,7): "
                         + deserialize(Server.invoke("java.lang.Math", "max", "II", serialize(new Object[] {3, 7}))));
      System.out.println("evaluate Sum(2,3): " + deserialize(Server.evaluate(serialize(new Sum(2, 3)))));
   }

   /**
    * Closing the object stream flushes it, which must happen before the bytes are taken or the
    * array could be incomplete.
    */
   static byte[] serialize(Object o) throws Exception
   {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(bos);
      oos.writeObject(o);
      oos.close();
      return bos.toByteArray();
   }

   /**
    * Reads exactly one object, as written by serialize or returned by Server.
    */
   static Object deserialize(byte[] ba) throws Exception
   {
      return new ObjectInputStream(new ByteArrayInputStream(ba)).readObject();
   }
}
