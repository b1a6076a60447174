package sqlj.runtime;

/**
 * Marks an iterator made for a positioned update or delete.
 */
public interface ForUpdate
{
}
