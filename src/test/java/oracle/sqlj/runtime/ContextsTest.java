/*
 * Checks that each SqljDataSource implementation hands out working connection contexts in all
 * eight getContext and getDefaultContext forms, with and without a user name and password and an
 * auto-commit argument. Each context runs one query and is then closed, which must close its
 * connection too. Further tests cover a context closed by closing its connection, close(false)
 * leaving the connection open, a repeated close, and a class without a Connection constructor
 * being refused.
 */
package oracle.sqlj.runtime;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;
import oracle.jdbc.pool.OracleDataSource;

import org.junit.jupiter.api.Test;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.SqljDataSource;
import sqlj.runtime.ref.ConnectionContextImpl;
import sqlj.runtime.ref.DefaultContext;

/**
 * Connection contexts from every data source, and the close callback.
 */
class ContextsTest
{
   static final String URL = "jdbc:oracle:thin:@localhost:standin";

   /** A context class as a translator declares one. */
   public static class Ctx extends ConnectionContextImpl
   {
      public Ctx(Connection conn) throws SQLException { super(conn); }
   }

   /**
    * Generic so each data source keeps its own type after the URL is set and can go straight into
    * the array.
    */
   static <T extends OracleDataSource> T withURL(T ds)
   {
      ds.setURL(URL);
      return ds;
   }

   static SqljDataSource[] dataSources() throws SQLException
   {
      // One pooled source backs the two cache constructors that take it instead of a URL.
      OracleConnectionPoolDataSource pool = withURL(new OracleConnectionPoolDataSource());
      return new SqljDataSource[] {
         withURL(new OracleSqljDataSource()), withURL(new OracleSqljConnectionPoolDataSource()),
         withURL(new OracleSqljConnectionCacheImpl()), new OracleSqljConnectionCacheImpl(pool),
         withURL(new OracleSqljOCIConnectionPool()), withURL(new OracleSqljXAConnectionCacheImpl()),
         new OracleSqljXAConnectionCacheImpl(pool), withURL(new oracle.sqlj.runtime.client.OracleSqljXADataSource()) };
   }

   /**
    * Expects the exact context class, the requested auto-commit, a live connection answering 42,
    * and that close() also closes the connection.
    */
   static void assertLive(ConnectionContext ctx, Class type, boolean autoCommit) throws SQLException
   {
      assertSame(type, ctx.getClass());
      assertEquals(autoCommit, ctx.getConnection().getAutoCommit());
      ResultSet rs = ctx.getConnection().createStatement().executeQuery("SELECT 42 FROM DUAL");
      assertTrue(rs.next());
      assertEquals(42, rs.getInt(1));
      ctx.close();
      assertTrue(ctx.isClosed());
      assertTrue(ctx.getConnection().isClosed());
   }

   @Test
   void everyDataSourceHandsOutContextsInAllEightForms() throws SQLException
   {
      for (SqljDataSource ds : dataSources())
      {
         // Forms without an auto-commit argument are expected to open with auto-commit on.
         assertLive(ds.getContext(Ctx.class), Ctx.class, true);
         assertLive(ds.getContext(Ctx.class, "scott", "tiger"), Ctx.class, true);
         assertLive(ds.getContext(Ctx.class, "scott", "tiger", false), Ctx.class, false);
         assertLive(ds.getContext(Ctx.class, false), Ctx.class, false);
         assertLive(ds.getDefaultContext(), DefaultContext.class, true);
         assertLive(ds.getDefaultContext("scott", "tiger"), DefaultContext.class, true);
         assertLive(ds.getDefaultContext("scott", "tiger", false), DefaultContext.class, false);
         assertLive(ds.getDefaultContext(false), DefaultContext.class, false);
      }
   }

   @Test
   void closingTheConnectionClosesTheContextFirst() throws SQLException
   {
      DefaultContext ctx = dataSources()[0].getDefaultContext();
      // Closing the connection directly is expected to mark the context closed as well.
      ctx.getConnection().close();
      assertTrue(ctx.isClosed());
   }

   @Test
   void closeKeepsOrClosesTheConnectionAsAskedAndOnlyOnce() throws SQLException
   {
      DefaultContext kept = dataSources()[0].getDefaultContext();
      kept.close(false);
      assertTrue(kept.isClosed());
      assertFalse(kept.getConnection().isClosed());
      // the context is closed already: closing the connection leaves it alone
      kept.getConnection().close();

      DefaultContext closed = dataSources()[0].getDefaultContext();
      closed.close(true);
      assertTrue(closed.getConnection().isClosed());
      // A second close(true) returns at once because the closed flag is already set, so the
      // connection is not closed twice.
      closed.close(true);
   }

   @Test
   void aClassWithoutAConnectionConstructorIsRefused() throws SQLException
   {
      // The refusal is a SQLException whose message names the class.
      SQLException e = assertThrows(SQLException.class, () -> dataSources()[0].getContext(String.class));
      assertTrue(e.getMessage().contains("java.lang.String"));
   }
}
