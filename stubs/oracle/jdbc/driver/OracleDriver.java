// Stand-in for outside code that can't be had here: the maker's JDBC driver. It opens the stand-in
// database (H2) for every jdbc:oracle: URL.
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Takes every jdbc:oracle: URL and opens the stand-in database: the H2 URL in the system property
 * oracle.standin.url, else one in-memory database for the whole JVM, in Oracle mode, kept open,
 * whose catalogue script runs at open. The given user and password are not used: there is no
 * login here.
 */
public class OracleDriver implements java.sql.Driver
{
   private static final String DEFAULT_URL =
      "jdbc:h2:mem:standin;MODE=Oracle;DB_CLOSE_DELAY=-1;"
      + "INIT=RUNSCRIPT FROM 'classpath:/standin-catalog.sql'";

   static {
      try {
         DriverManager.registerDriver(new OracleDriver());
      }
      catch (SQLException ex) {
         throw new ExceptionInInitializerError(ex);
      }
   }

   public boolean acceptsURL(String url)
   {
      return url != null && url.startsWith("jdbc:oracle:");
   }

   public Connection connect(String url, Properties info) throws SQLException
   {
      if (!acceptsURL(url)) {
         return null;
      }
      return open();
   }

   /**
    * The server's own session: a new connection to the same database.
    */
   public Connection defaultConnection() throws SQLException
   {
      return open();
   }

   private static Connection open() throws SQLException
   {
      String url = System.getProperty("oracle.standin.url", DEFAULT_URL);
      return StandIn.wrapConnection(DriverManager.getConnection(url));
   }

   public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
   {
      return new DriverPropertyInfo[0];
   }

   public int getMajorVersion()
   {
      return 1;
   }

   public int getMinorVersion()
   {
      return 0;
   }

   public boolean jdbcCompliant()
   {
      return false;
   }

   public Logger getParentLogger() throws SQLFeatureNotSupportedException
   {
      throw new SQLFeatureNotSupportedException("getParentLogger");
   }
}
