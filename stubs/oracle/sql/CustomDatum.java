// Stand-in for outside code that can't be had here: the maker's older custom value interface.
package oracle.sql;

/**
 * A Java object made from a SQL value (the older form of ORAData).
 */
public interface CustomDatum
{
}
