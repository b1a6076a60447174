package sqlj.runtime;

import java.io.Reader;

/**
 * A stream of characters handed to or read from a statement; its length is not known (-1).
 */
public class CharacterStream
{
   private Reader m_reader;

   public CharacterStream(Reader reader)
   {
      m_reader = reader;
   }

   public Reader getReader()
   {
      return m_reader;
   }

   public int getLength()
   {
      return -1;
   }
}
