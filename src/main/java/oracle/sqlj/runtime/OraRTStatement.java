package oracle.sqlj.runtime;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;

import sqlj.runtime.AsciiStream;
import sqlj.runtime.BinaryStream;
import sqlj.runtime.CharacterStream;
import sqlj.runtime.UnicodeStream;
import sqlj.runtime.error.RuntimeRefErrors;
import sqlj.runtime.profile.BatchContext;
import sqlj.runtime.profile.EntryInfo;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;
import sqlj.runtime.profile.ref.RTCallableStatement;
import sqlj.runtime.profile.ref.RTStatementWrapper;
import sqlj.runtime.ref.ResultSetIterImpl;

/**
* Oracle specific RTStatement. Wraps an RTStatement and delegates
* most of the work to the underlying Oracle JDBC statements, adding
* parameter and column defines, NCHAR handling, fixed CHAR binds,
* batching and deferred binds for meta bindings.
*/

public class OraRTStatement 
			 extends RTStatementWrapper 
			 implements OraConsts, RTCallableStatement
{

                                              
    /**
    * Execution context, Oracle specific.
    */
    private OraEntryInfo      m_oraEntry;   
   /**
    * Execution context. 
    */
    private EntryInfo         m_entry;
   /**
    * Oracle specific profile.
    */
    private OraProfile        m_profile;
   /**
    * Wrapped named prepared statement.
    */
    protected OraclePreparedStatement  m_oPreparedStmt;
   /**
    * Wrapped named callable statement.
    */
    protected OracleCallableStatement  m_oCallableStmt;
   /**
    * RTCallableStatement.
    */
    private RTCallableStatement m_cstmt;
   /**
    * When true, escape processing is turned off.
    */
    private boolean    m_isNativeSQL;
   /**
    * true when performing defineColumns.
    */
    private boolean    m_definesToDo;
   /**
    * Cache index, not the batch index.
    */
    private int        m_index;
   /**
    * Flag to tell whether statement has batches in progress.
    */
    private boolean    m_isBatch;
   /**
    * OraBatchContext
    */
    private OraBatchContext m_oBatchContext = null;
   /**
    * Recorded commands, present only with meta bindings.
    */
    private Command    m_command;
   /**
    * DEFINE command code.
    */
    final static int DEFINE = -28197;
   /**
    * SET_FIXED_CHAR command code. 
    */
    final static int SET_FIXED_CHAR = -28198;
    /**
    * SET_CHARACTER_STREAM command code.
    */
    final static int SET_CHARACTER_STREAM = -28199;

    /**
    * Place to find out if we are in jserver
    */
    private static boolean m_inJServer=initInJserver();

    public static final String runtimeVersion = "9.2.0/82/12EE/050622";
    

   /**
    * Constructor.
    */
    public OraRTStatement(final RTStatement stmt, final OraEntryInfo oraEntry, final OraProfile profile, final boolean isNativeSQL, final int index)
       throws SQLException
    {
        super(stmt);
        m_oraEntry    = oraEntry;
        m_entry       = oraEntry.getEntryInfo();
        m_profile     = profile;
        m_isNativeSQL = isNativeSQL;
        m_index       = index;
        m_isBatch     = false;
        // Meta bindings switch the statement into record-and-replay mode: bind calls are stored in
        // m_command and applied at execute time to the statement prepared then.
        m_command = (m_entry.getMetaBinds()!=null) ? new Command() : null;
        // Without a statement the JDBC handles stay null until setDynamicStatement fills them at
        // execute time.
        if (stmt!=null)
            setWrappedStatement(stmt);
        // Defines are one-shot: they stay enabled only until the first execute, executeRTQuery or
        // executeUpdate.
        m_definesToDo = true;
        
    }
  
          
   /**
    * Method used to perform a defineParameterType, for performance.
    */
    private void def(int position)
      throws SQLException
    {  
        OraTypeInfo paramInfo = getParamInfo(position);
        // Parameters with a type size of zero or less get no define.
        if (doDefines() && paramInfo.getTypeSize()>0)
        { 
            if (m_command!=null)
            { 
                // While recording, only positions whose meta bind is a non-null non-String are
                // kept, so the Integer cast on replay holds; nothing reaches the driver yet.
                if (!m_command.doReplay)
                {
                   /**
                    * record
                    */
                    Object ob =  m_entry.getMetaBinds()[position-1];
                    if (ob!=null && !(ob instanceof String))
                        m_command.set(DEFINE,position);
                    return;
                }
               /**
                * replay
                */
                position = ((Integer)(m_entry.getMetaBinds()[position-1])).intValue();
            }
            // On replay the logical position has been swapped for its meta-bound JDBC position,
            // e.g. metaBinds[0] = 3 defines parameter 1 at position 3.
            m_oPreparedStmt.defineParameterType(position,paramInfo.getTypeInfo().getSQLType(),paramInfo.getTypeSize());
        }
    }


   /**
    * Method used to perform a defineParameterType, for performance. Used by the setObject method.
    */
    private void defObject(int position)
      throws SQLException
    {  
        // National character Java types also get their form of use set before the define, and only
        // while defines are pending.
        String type;
        if (doDefines() &&
            ((type = getParamInfo(position).getTypeInfo().getJavaTypeName()).equals("oracle.sql.NString") ||
             type.equals("oracle.sql.NCHAR")      ||
             type.equals("oracle.sql.NCLOB")      ||
             type.equals("oracle.sqlj.runtime.NcharAsciiStream")   ||
             type.equals("oracle.sqlj.runtime.NcharUnicodeStream")))  
       {
            int _position = position;
            // defObject is called only from setObject, which returns while recording, so here the
            // meta bind entry is the Integer position.
            if (m_command!=null) {
               /**
                * map to the meta bound position
                */
                _position = ((Integer)(m_entry.getMetaBinds()[_position-1])).intValue();
            }
            m_oPreparedStmt.setFormOfUse(_position,(short)2);
        }
        // def is given the logical position and does its own mapping.
        def(position);
    }


   /**
    * Returns whether this statement needs to perform defineColumns.
    */
    boolean doDefines()
    {
        return m_definesToDo;
    }


   /**
    * Wrapper around execute.
    */
    @Override
	public boolean execute()
      throws SQLException
    {
       /**
        * meta bindings
        */
        if (m_command!=null) {
           /**
            * prepare the dynamic statement by hand
            */
            setDynamicStatement(super.prepareDynamicStatement());
           /**
            * set the stream and other bind objects
            */
            m_command.replay();
        }
        // Cleared only after replay, because replayed commands still run defines and check this
        // flag.
        m_definesToDo=false;
        return super.execute();
    }


   /**
    * Completes execution unless a batch is in progress.
    */
    @Override
	public void executeComplete()
      throws SQLException
    {
        // While batching, completion is left to OraBatchContext, which clears the flag first in
        // executeBatch and clearBatch.
        if (!m_isBatch)
            super.executeComplete();
    }


   /**
    * Method used to perform executeQuery, for performance.
    */
    @Override
	public RTResultSet executeRTQuery()
      throws SQLException
    {  
       /**
        * meta bindings
        */
        if (m_command!=null) {
            // The JDBC statement must exist before replay binds onto it.
            setDynamicStatement(super.prepareDynamicStatement());
            m_command.replay();
        }
       /**
        * perform defineColumns, if necessary
        */
        if (doDefines()) {
            if (m_oraEntry.getColumnDefines()!=null) {
                final int[]    defines = m_oraEntry.getColumnDefines();
                final String[] names   = m_oraEntry.getColumnDefineNames();
                // defines holds (type, size) pairs, one per column; names is read only for the
                // name-defined types, so j trails i. E.g. {2003,0, 1,10, 2,-1} defines column 1
                // with names[0], column 2 with size 10, and skips column 3.
                for (int i=0,column=1,j=0;i<defines.length;i+=2,column++) {
                    if (defines[i+1]==0) { 
                       /**
                        * types STRUCT, ARRAY, REF and 2007 are defined with a type name
                        */
                        if (defines[i]==Types.STRUCT || defines[i]==Types.ARRAY ||
                            defines[i]==Types.REF || defines[i]==2007) {
                            m_oPreparedStmt.defineColumnType(column,defines[i], names[j]);
                            j++;
                        }
                        else
                            m_oPreparedStmt.defineColumnType(column,defines[i]);
                    }
                    else if (defines[i+1]>0) 
                        m_oPreparedStmt.defineColumnType(column,defines[i],defines[i+1]);
                }
            }
        }
        // Column defines run only on the first query execution.
        m_definesToDo=false;
        return newResultSet(super.executeRTQuery());
    }


   /**
    * Wrapper around executeUpdate.
    */
    @Override
	public int executeUpdate()
      throws SQLException
    {
       /**
        * meta bindings
        */
        if (m_command!=null) {
            setDynamicStatement(super.prepareDynamicStatement());
            m_command.replay();    
        }
        m_definesToDo=false;
        return super.executeUpdate();
    }


   /**
    * Returns the batch context of this statement.
    */
    @Override
	public BatchContext getBatchContext()
    {
        return m_oBatchContext;
    }


   /**
    * Method used to perform OUT/INOUT args to getXXX for CallableStatements.
    */
    public BigDecimal getBigDecimal(int position)
      throws SQLException
    {
        // Out values are read at the meta-bound JDBC position.
        if (m_command!=null)
            position = ((Integer)(m_entry.getMetaBinds()[position-1])).intValue();
        return m_oCallableStmt.getBigDecimal(position);
    }
  

   /**
    * Return the cache index.
    */
    int getIndex()
    {
        return m_index;
    }


   /**
    * For getObject on out args.
    */
    public Object getObject(int position, Class respType)
      throws SQLException
    { 
        // Type info and closure are looked up by logical position before it is remapped for the
        // driver.
        OraTypeInfo paramInfo = getParamInfo(position);
        OraTypeClosure oraClosure = m_profile.getTypeClosure(paramInfo);
        if (m_command!=null)
            position = ((Integer)(m_entry.getMetaBinds()[position-1])).intValue();
        return oraClosure.getObject(this,position,respType,paramInfo);
    }
 

   /**
    * Oracle specific profile.
    */
    OraProfile getOraProfile()
    {
        return m_profile;
    }


   /**
    * Get OracleCallableStatement.
    */
    OracleCallableStatement getOracleCallableStatement()
    {
        return m_oCallableStmt;
    }


   /**
    * Get OraclePreparedStatement.
    */
    OraclePreparedStatement getOraclePreparedStatement()
    {
        return m_oPreparedStmt;
    }


   /**
    * PoorMan's RTParamInfo for Oracle Specific SQLJ runtime.
    */
    public OraTypeInfo getParamInfo(int position)
    {
        return m_oraEntry.getParamInfo(position);
    }
  

   /**
    * Get RTCallableStatement.
    */
    RTCallableStatement getRTCallableStatement()
    {
        return m_cstmt;
    }


   /**
    * Return the unlimited batch limit size. 
    */ 
    private static int getUnlimitedBatchSize()
    {
        return Integer.MAX_VALUE;
    }

   /** 
    * return true or false based on whether the oracle.jserver.version
    * property is set or not
    */
   static boolean inJServer()
     {return m_inJServer;}


  /**
    * set m_inJServer based on whether the oracle.jserver.version
    * property is set or not
    */
   private static boolean initInJserver() {
       // Any exception, such as a SecurityException from a security manager, counts as not running
       // in JServer.
       try {
         if (System.getProperty("oracle.jserver.version") != null) 
            return true; 
      } catch (Exception s) {} // ignore
      return false;
   }


   /**
    * Whether we have started using batches.
    */
    boolean isBatch()
    {
        return m_isBatch;
    }


   /**
    * Check whether the Batch is compatible. If it is,
    * addBatch here and return true, else start a new
    * batch context with this statement and return false.
    */
    public boolean isBatchCompatible()
      throws SQLException
    {
        // Joins the caller's batch only if it is an OraBatchContext over this same JDBC statement
        // with room left; otherwise the caller's context is replaced here, not executed.
        BatchContext caller = getWrappedRTStatement().getBatchContext();
        if (caller!=null && caller instanceof OraBatchContext) {
            m_oBatchContext = (OraBatchContext)caller;
            if (m_oBatchContext.isBatchCompatible(m_oPreparedStmt)) {
                m_oBatchContext.addBatch(m_oPreparedStmt);
                return true;
            }
            else {
               /**
                * new OraBatchContext
                */
                m_oBatchContext = new OraBatchContext(m_oPreparedStmt, this);
                // The new context has already queued the current binds in its constructor;
                // m_isBatch keeps executeComplete from running until the batch ends.
                m_isBatch = true;
                return false;
            }
        }
       /**
        * no Oracle batch context yet
        */
        else {
            m_oBatchContext = new OraBatchContext(m_oPreparedStmt, this);
            m_isBatch = true;
            return false;
        }
    }


   /**
    * Returns true if this entryInfo can be executed as part of
    * a batch.
    */
    public boolean isBatchable()
    {
        return m_oraEntry.isBatchable();
    }


   /**
    * Return a new widened result set.
    */
    RTResultSet newResultSet(final RTResultSet     rtr)
      throws SQLException
    {
        return m_profile.newResultSet(rtr,m_oraEntry);
    }


   /**
    * Wrapper around registerOutParam. 
    */
    public void registerOutParameter(final int position, final int targetSqlType)
      throws SQLException
    {
        OraTypeInfo paramInfo = m_oraEntry.getParamInfo(position);
        int pos = position;
        if (m_command!=null) {
            // While recording, code -23710 stores the logical position and SQL type; replay calls
            // back here with doReplay set.
            if (!m_command.doReplay) {
                m_command.set(-23710,position,targetSqlType);
                return;
            }
            pos = ((Integer)(m_entry.getMetaBinds()[position-1])).intValue();
        }
        // With defines pending and a known size, the out parameter is registered with scale 0 and
        // that size as maximum length.
        if (doDefines() && paramInfo.getTypeSize()>0) 
            m_oCallableStmt.registerOutParameter(pos,targetSqlType,0,paramInfo.getTypeSize()); 
        else {
            OraTypeClosure oraClosure = m_profile.getTypeClosure(paramInfo);
            oraClosure.registerParameter(this,pos,paramInfo);
        }
    }


   /**
    * Adopts a new wrapped prepared statement and configures it.
    */
    private void resetStatementState(final OraclePreparedStatement oPreparedStmt)
      throws SQLException
    {
        // Settings apply only when a different JDBC statement is adopted, so rewrapping the same
        // one does not repeat them.
        if (oPreparedStmt!=m_oPreparedStmt) {
            m_oPreparedStmt = oPreparedStmt;
            if (m_entry.getRole()==8)
               m_oPreparedStmt.setRowPrefetch(2);
            // Native SQL turns JDBC escape processing off.
            m_oPreparedStmt.setEscapeProcessing(!m_isNativeSQL);
            m_oPreparedStmt.setCheckBindTypes(false);
        }
    }          
                                     
                                                  
   /**
    * Wrapper around setAsciiStream.
    */
    public void setAsciiStreamWrapper(final int position, final AsciiStream  arg)
      throws SQLException
    {
        // The define runs only before the first execution; later binds skip it.
        if (m_definesToDo) 
            def(position);
        super.setAsciiStreamWrapper(position,arg);
    }


   /**
    * Set the batch flag.
    */
    void setBatch(final boolean value)
    {
        m_isBatch = value;
    }


   /**
    * Wrapper around setBinaryStream.
    */
    public void setBinaryStreamWrapper(final int position, final BinaryStream arg)
      throws SQLException
    {
        if (m_definesToDo) 
            def(position);
        super.setBinaryStreamWrapper(position,arg);
    }


   /**
    * Wrapper around setBytes.
    */
    public void setBytes(final int position, final byte[] arg)
      throws SQLException
    {
        if (m_definesToDo) 
            def(position);
        super.setBytes(position,arg);   
    }
                              
                                                                                            
   /**
    * Wrapper around setCharacterStream.
    */
    private void setCharacterStream(final int position, final CharacterStream arg)
      throws SQLException
    {
        m_oPreparedStmt.setCharacterStream(position,arg.getReader(),arg.getLength());
    }


   /**
    * Wrapper around setCharacterStreamWrapper.
    */
    public void setCharacterStreamWrapper(final int position, final CharacterStream arg)
      throws SQLException
    {
        if (m_definesToDo) 
            def(position);
       /**
        * ALWAYS super, for meta bindings to defer.
        */  
        super.setCharacterStreamWrapper(position,arg);
    }         


   /**
    * Used in dynamic SQL. Takes the JDBC statements from the wrapped statement.
    */
    private void setDynamicStatement(final RTStatement rtStmt)
      throws SQLException 
    {
        // statement type 4 is a callable statement
        if (m_entry.getStatementType()==4) {
            // Reads the inherited stmt field; JDBC handles already held are kept, and only missing
            // ones are taken from it.
            m_cstmt = (RTCallableStatement)stmt;
            if (m_oCallableStmt==null)
                m_oCallableStmt = (OracleCallableStatement)stmt.getJDBCCallableStatement();
        }
        if (m_oPreparedStmt==null)
            m_oPreparedStmt = (OraclePreparedStatement)stmt.getJDBCPreparedStatement();
    } 
  
 
   /*
    * Set a fixed length CHAR.
    */
    private void setFixedCHAR(final int position, final String arg)
      throws SQLException
    {
        // The position is used unmapped: without meta bindings it is already the JDBC position,
        // and recorded calls store it already mapped.
        m_oPreparedStmt.setFixedCHAR(position,arg);
    }

    
   /**
    * Sets the fetch direction; with meta bindings it is recorded as code -23705
    * and replayed on the statement prepared at execute time.
    */
    @Override
	public void setFetchDirection(int direction)
      throws SQLException
    {
        if (m_command!=null && !m_command.doReplay)
            m_command.set(-23705,direction);
        else
            super.setFetchDirection(direction);
    }


   /**
    * Sets the fetch size; with meta bindings it is recorded as code -23704
    * and replayed on the statement prepared at execute time.
    */
    @Override
	public void setFetchSize(int rows)
      throws SQLException
    {
        if (m_command!=null && !m_command.doReplay)
            m_command.set(-23704,rows);
        else
            super.setFetchSize(rows);
    }


   /**
    * For Out/InOut bindings of setObject. Partial defines take
    * precedence over non-partial defines. 
    */
    public void setObject(int position, Object arg)
      throws SQLException
    {
        // Recorded as code 1111 with the logical position and value; replay comes back through
        // here with doReplay set.
        if (m_command!=null && !m_command.doReplay) {
            m_command.set(1111,position,arg);
            return;
        }
        if (m_definesToDo) 
            defObject(position);
        OraTypeInfo paramInfo = getParamInfo(position);
        OraTypeClosure oraClosure = m_profile.getTypeClosure(paramInfo);
        if (m_command!=null)
            position=((Integer)(m_entry.getMetaBinds()[position-1])).intValue();
        // For role 6, an iterator argument is replaced by its implicit rowid before binding.
        if (m_entry.getRole()==6 && arg instanceof ResultSetIterImpl)
            arg = ((ResultSetIterImpl) arg).getImplicitRowid();
        oraClosure.setObject(this,position,arg,paramInfo);
    }


   /**
    * Methods used to perform setString, for performance.
    * Uses fixed CHAR binds if useFixedChar(), and sets the
    * national form of use if isNcharconv().
    */
    public void setString(final int position, final String value)
      throws SQLException
    { 
        // The national form of use is set here only without meta bindings, on whichever JDBC
        // statement exists.
        if (m_command==null && m_oraEntry.isNcharconv()) {
            if (m_oPreparedStmt != null)
                m_oPreparedStmt.setFormOfUse(position,(short)2);
            else
                m_oCallableStmt.setFormOfUse(position,(short)2);
        }
        if (m_definesToDo) 
            def(position);
        if (m_oraEntry.useFixedChar()) {
            // While recording, an Integer meta bind is stored as the mapped position with the
            // value, so replay binds the fixed CHAR directly.
            if (m_command!=null && !m_command.doReplay) {
                Object arg = m_entry.getMetaBinds()[position-1];
                if (arg!=null && arg instanceof Integer)
                    m_command.set(SET_FIXED_CHAR, ((Integer)arg).intValue(),value);
                else
                    super.setString(position,value);
            }
            else
                setFixedCHAR(position,value);
        } 
        else 
            super.setString(position,value);
    }


   /**
    * Wrapper around setUnicodeStream.
    */
    public void setUnicodeStreamWrapper(final int position, final UnicodeStream arg)
      throws SQLException
    {
        if (m_definesToDo) 
            def(position);
        super.setUnicodeStreamWrapper(position,arg);
    }


   /*
    * Set the wrapped classes.
    */
    void setWrappedStatement(final RTStatement stmt)
      throws SQLException
    {
       /**
        * set stmt
        */
        this.stmt = stmt;
        // statement type 4 is a callable statement
        if (m_entry.getStatementType()==4)  {
            // The callable statement also serves as the prepared statement, so m_oPreparedStmt
            // ends up pointing at it.
            m_cstmt = (RTCallableStatement)this.stmt;
            m_oCallableStmt = (OracleCallableStatement)this.stmt.getJDBCCallableStatement();
            resetStatementState(m_oCallableStmt);
        }
        else    
           /**
            * set prepared stmt
            */
            resetStatementState((OraclePreparedStatement)this.stmt.getJDBCPreparedStatement());
    }


   /**
    * Class to implement the BatchContext for the Oracle runtime.
    */
    public static class OraBatchContext implements BatchContext
    {
       /*
        * UNLIMITED_BATCH_SIZE is the implementation defined
        * value for the batch_limit used to denote no limit on
        * batch size. This value may be viewed as 
        * OraRTStatement.getUnlimitedBatchSize().
        */ 
        private static int UNLIMITED_BATCH_SIZE = OraRTStatement.getUnlimitedBatchSize();
       /**
        * Batch limit used when the limit is set to -1.
        */
        private static final int JDBC_DEFAULT_BATCH_SIZE = 20;
       /**
        * Batched prepared statement.
        */
        private OraclePreparedStatement m_stmt;
       /**
        * OraRTStatement.
        */
        private OraRTStatement          m_rtstmt;
       /**
        * BATCH_LIMIT.
        */
        private int                     m_batchLimit;
       /** 
        * Number of entries added to the current batch.
        */
        private int                     m_count = 0;


      /**
       * Constructor.
       */
       OraBatchContext(final OraclePreparedStatement    stmt,
                       final OraRTStatement             rtStmt)
         throws SQLException
       {
           m_stmt      = stmt;
           m_rtstmt    = rtStmt;
           // The limit starts unlimited and the current binds are queued at once, so a new context
           // holds one entry.
           m_batchLimit= UNLIMITED_BATCH_SIZE;
           m_stmt.addBatch();
           m_count++;
       }


      /**
       * Adds to the batch. Executes the batch first when the limit is reached,
       * otherwise raises an error if the statement is not the batched one.
       */
       void addBatch(final OraclePreparedStatement stmt)
         throws SQLException
       {
           // Reaching the limit executes the pending rows first; the same-statement check applies
           // only below the limit.
           if (m_count>=m_batchLimit)
               executeBatch();
           else if (m_stmt!=stmt)
               RuntimeRefErrors.raise_INCOMPATIBLE_BATCH();
           m_count++;
           m_stmt.addBatch();
       }


      /**
       * Clears the pending batch and releases the statements.
       */
       public void clearBatch()
         throws SQLException
       {
           // A context that has already executed or been cleared has nothing to clear.
           if (m_stmt==null)
               return;
           try {
               m_stmt.clearBatch();
           }
           finally {
               // The context is detached even when the driver call fails; setBatch(false) must
               // come before executeComplete, which does nothing while batching.
               m_stmt = null;
               m_count= 0;
               m_rtstmt.setBatch(false);
               m_rtstmt.executeComplete();
               m_rtstmt = null;
           }
       }


      /**
       * execute the batch.
       */
       public int[] executeBatch()
         throws SQLException
       {
           // A context that has already executed or been cleared returns null.
           if (m_stmt==null)
               return null;
           try {
               return m_stmt.executeBatch();
           }
           finally {
               m_stmt=null;
               m_count=0;
               m_rtstmt.setBatch(false);
               m_rtstmt.executeComplete();
               m_rtstmt=null;
           }
       }

      /**
       * Return the batched OraRTStatement if it matches the profile and index
       * and the batch is still open, null otherwise.
       */
       OraRTStatement getCachedStatement(OraProfile profile, int index)
       {
           // A statement is reused only for the same profile object and cache index, while still
           // batching and under the limit.
           if (m_rtstmt!=null && 
               m_rtstmt.getOraProfile() == profile &&
               m_rtstmt.getIndex()      == index   &&
               m_rtstmt.isBatch() && 
               m_count<m_batchLimit)
               return m_rtstmt;
           return null;
       } 


      /** 
       * Return whether pstmt is compatible with m_stmt,(they are the same) and
       * under the batch limit.
       */
       boolean isBatchCompatible(final OraclePreparedStatement pstmt)
       {
           // Compatibility is by object identity of the JDBC statement.
           return (m_count<m_batchLimit && pstmt==m_stmt);
       }


      /**
       * set the batch limit.
       */
       public void setBatchLimit(int val) 
         throws SQLException
       {
           // 0 means unlimited, -1 the default of 20, other positive values are taken as is, and
           // other negatives raise an error. With a limit of 5, the sixth entry fails
           // isBatchCompatible and getCachedStatement returns null.
           if (val==0) // unlimited
                m_batchLimit = UNLIMITED_BATCH_SIZE;
           else if (val==-1) // default
               m_batchLimit = JDBC_DEFAULT_BATCH_SIZE;
           else if (UNLIMITED_BATCH_SIZE < val )
                m_batchLimit = UNLIMITED_BATCH_SIZE;
           else if (val > 0)
               m_batchLimit = val; 
           else
               RuntimeRefErrors.raise_INVALID_BATCH_LIMIT(val);
       }

    } // END OraBatch




   /** 
    * Commands class. Records calls made with meta bindings and
    * replays them on the prepared statement.
    */
    protected class Command
    {
       /**
        * Vector for commands.
        */
        private Vector m_commands;
       /**
        * Current position in vector.
        */
        private int m_pos=0;
       /**
        * Flag to control replay.
        */
        public boolean doReplay = false;
 

      /**
       * Constructor.
       */
       Command()
       {
           m_commands = new Vector();
       }


      /**
       * Get the next int in the list. Return -23700 if none.
       */
       private int nextInt()
       {
           // -23700 marks the end of the list; no recorded code uses it.
           if (m_pos>=m_commands.size())
               return -23700;
           return ((Integer)m_commands.elementAt(m_pos++)).intValue();
       }


      /**
       * Get the next Object in the list. 
       */
       private Object nextObject() 
       {
           return m_commands.elementAt(m_pos++);
       }


      /**
       * Invoke the recorded method calls for the Statement. 
       */
       void replay()
         throws SQLException
       {
           // doReplay makes the replayed calls reach the driver instead of being recorded again;
           // the list is not cleared, so every execution replays it from the start.
           doReplay = true;
           m_pos    = 0;
           int start;
           // Each case must read exactly what its set overload wrote, or later codes are read out
           // of step.
           while ((start=nextInt())!=-23700) {
               switch (start) {
                   case  DEFINE:
                       def(nextInt());
                       break;
                   case  SET_FIXED_CHAR:
                       setFixedCHAR(nextInt(), (String)nextObject());
                       break;
                   case  -23710:
                       registerOutParameter(nextInt(),nextInt());
                       break;
                   case  -23705:
                       setFetchDirection(nextInt());
                       break;
                   case  SET_CHARACTER_STREAM: 
                       setCharacterStream(nextInt(), (CharacterStream)nextObject());
                       break;
                   case  -23704:
                       setFetchSize(nextInt());
                       break;
                   case  1111:
                       setObject(nextInt(),nextObject());
                       break;
                   default:
                       // Any code without a case stops replay with an exception.
                       throw new IllegalArgumentException("Dynamic SQL: illegal command code " + start);
               }
           }
           doReplay = false;
       }


      /**
       * Record a method call as a command code followed by its arguments.
       */
       void set(final int code, final int pos)
       {
           // Commands are stored flat as code, position, then an optional int or object value.
           m_commands.addElement(new Integer(code));
           m_commands.addElement(new Integer(pos));
       }

       void set(final int code, final int pos, final int value)
       {
           m_commands.addElement(new Integer(code));
           m_commands.addElement(new Integer(pos));
           m_commands.addElement(new Integer(value));
       }

       void set(final int code, final int pos, final Object ob)
       {
           m_commands.addElement(new Integer(code));
           m_commands.addElement(new Integer(pos));
           m_commands.addElement(ob);
       }

    }

}  // end OraRTStatement
