package sqlj.runtime;

import java.sql.SQLException;
import java.sql.Statement;

import sqlj.runtime.error.RuntimeRefErrors;
import sqlj.runtime.profile.BatchContext;
import sqlj.runtime.profile.RTStatement;

/**
 * The execution context of a connection context: runs updates, batching them when asked.
 */
public class ExecutionContext
{
   private boolean      m_isBatching = false;
   /**
    * The batch limit handed to each new batch context: 0 is unlimited.
    */
   private int          m_batchLimit = 0;
   /**
    * The pending batch, or null.
    */
   private BatchContext m_batchContext = null;

   public void setBatching(boolean batching)
   {
      m_isBatching = batching;
   }

   public boolean isBatching()
   {
      return m_isBatching;
   }

   /**
    * Sets the limit of the pending batch and of those to come: 0 is unlimited, -1 the default,
    * and other negatives raise.
    */
   public void setBatchLimit(int limit) throws SQLException
   {
      if (limit < -1)
         RuntimeRefErrors.raise_INVALID_BATCH_LIMIT(limit);
      if (m_batchContext != null)
         m_batchContext.setBatchLimit(limit);
      m_batchLimit = limit;
   }

   public BatchContext getBatchContext()
   {
      return m_batchContext;
   }

   /**
    * Executes an update. While batching, a batchable statement joins the pending batch, or
    * starts a new one after the pending batch is executed, and stays open; the count is then
    * Statement.SUCCESS_NO_INFO (-2). Otherwise the pending batch is executed first.
    */
   public int executeUpdate(RTStatement stmt) throws SQLException
   {
      if (m_isBatching && stmt.isBatchable())
      {
         if (!stmt.isBatchCompatible())
         {
            executeBatch();
            m_batchContext = stmt.getBatchContext();
            m_batchContext.setBatchLimit(m_batchLimit);
         }
         return Statement.SUCCESS_NO_INFO;
      }
      executeBatch();
      try
      {
         return stmt.executeUpdate();
      }
      finally
      {
         stmt.executeComplete();
      }
   }

   /**
    * Executes and drops the pending batch; returns its update counts, or null without one.
    */
   public int[] executeBatch() throws SQLException
   {
      BatchContext batch = m_batchContext;
      m_batchContext = null;
      return (batch == null) ? null : batch.executeBatch();
   }
}
