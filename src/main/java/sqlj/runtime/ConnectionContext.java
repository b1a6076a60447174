package sqlj.runtime;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A connection context: one database connection with the execution context of the SQL
 * statements run on it.
 */
public interface ConnectionContext
{
   /**
    * Closes the context, and its connection when closeConnection is true.
    */
   public void close(boolean closeConnection) throws SQLException;

   /**
    * Closes the context and its connection.
    */
   public void close() throws SQLException;

   public boolean isClosed();

   public Connection getConnection();

   public ExecutionContext getExecutionContext();
}
