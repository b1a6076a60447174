/*
 * Declares eight ways to get a connection context: by context class or as a DefaultContext, each
 * with the source's default login or a given user and password, and with or without an explicit
 * auto-commit mode.
 */
package sqlj.runtime;

import java.sql.SQLException;

import sqlj.runtime.ref.DefaultContext;

/**
 * Hands out connection contexts: an instance of a context class with a public
 * (Connection) constructor, or a DefaultContext.
 */
public interface ConnectionContextFactory
{
   public ConnectionContext getContext(Class ctxClass) throws SQLException;

   public ConnectionContext getContext(Class ctxClass, String user, String password)
     throws SQLException;

   public ConnectionContext getContext(Class ctxClass, String user, String password,
                                       boolean autoCommit) throws SQLException;

   public ConnectionContext getContext(Class ctxClass, boolean autoCommit) throws SQLException;

   /**
    * Each DefaultContext form matches the getContext form that takes the same extra arguments.
    */
   public DefaultContext getDefaultContext() throws SQLException;

   public DefaultContext getDefaultContext(String user, String password) throws SQLException;

   public DefaultContext getDefaultContext(String user, String password, boolean autoCommit)
     throws SQLException;

   public DefaultContext getDefaultContext(boolean autoCommit) throws SQLException;
}
