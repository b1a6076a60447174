// Stand-in for outside code that can't be had here: the maker's data source. Its connections come
// from the stand-in driver.
package oracle.jdbc.pool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A data source whose connections are opened through the driver with its URL, user and password.
 */
public class OracleDataSource implements DataSource, Serializable
{
   String url;
   String user;
   String password;
   protected String dataSourceName;

   private transient PrintWriter logWriter;
   private int loginTimeout;

   public OracleDataSource() throws SQLException
   {
   }

   public void setURL(String url)
   {
      this.url = url;
   }

   public String getURL()
   {
      return url;
   }

   public void setUser(String user)
   {
      this.user = user;
   }

   public void setPassword(String password)
   {
      this.password = password;
   }

   public Connection getConnection() throws SQLException
   {
      return getConnection(user, password);
   }

   public Connection getConnection(String u, String p) throws SQLException
   {
      Properties props = new Properties();
      if (u != null) {
         props.put("user", u);
      }
      if (p != null) {
         props.put("password", p);
      }
      // This stub does not apply the stored login timeout and log writer to the connection, unlike
      // the public data source.
      return DriverManager.getConnection(url, props);
   }

   public PrintWriter getLogWriter()
   {
      return logWriter;
   }

   public void setLogWriter(PrintWriter out)
   {
      logWriter = out;
   }

   public int getLoginTimeout()
   {
      return loginTimeout;
   }

   public void setLoginTimeout(int seconds)
   {
      loginTimeout = seconds;
   }

   public Logger getParentLogger() throws SQLFeatureNotSupportedException
   {
      throw new SQLFeatureNotSupportedException("getParentLogger");
   }

   public <T> T unwrap(Class<T> iface) throws SQLException
   {
      if (iface.isInstance(this)) {
         return iface.cast(this);
      }
      throw new SQLException("not a wrapper for " + iface.getName());
   }

   public boolean isWrapperFor(Class<?> iface)
   {
      return iface.isInstance(this);
   }
}
