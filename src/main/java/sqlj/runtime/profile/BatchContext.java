package sqlj.runtime.profile;

import java.sql.SQLException;

/**
 * A batch of pending statement executions.
 */
public interface BatchContext
{
   /**
    * Executes the pending batch and returns its update counts.
    */
   public int[] executeBatch() throws SQLException;

   public void clearBatch() throws SQLException;

   public void setBatchLimit(int limit) throws SQLException;
}
