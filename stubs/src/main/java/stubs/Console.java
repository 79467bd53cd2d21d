package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in support: reads the commands a user types on standard input, one a line, and hands each
 * to the stand-in named by its first word ("scanner scan 0123456789012 EAN13" goes to "scanner"
 * with the words after it). "help" lists the stand-ins that take commands.
 */
public final class Console
{
   public interface Handler
   {
      // words[0] is the command; what the stand-in prints is what the user reads
      void command(String[] words) throws Exception;
   }

   private static final Map handlers = new LinkedHashMap();

   private Console()
   {
   }

   public static synchronized void register(String name, Handler handler)
   {
      handlers.put(name, handler);
   }

   public static void show(String line)
   {
      System.out.println(line);
      System.out.flush();
   }

   // Reads commands until the end of input
   public static void run() throws Exception
   {
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      String line;
      while ((line = in.readLine()) != null)
      {
         String[] words = line.trim().split("\\s+");
         if (words[0].length() == 0)
            continue;
         Handler handler;
         synchronized (Console.class)
         {
            handler = (Handler)handlers.get(words[0]);
         }
         if (handler == null || words.length < 2)
         {
            show("stand-ins taking commands: " + handlers.keySet());
            continue;
         }
         try
         {
            handler.command(Arrays.copyOfRange(words, 1, words.length));
         }
         catch (Exception e)
         {
            show(words[0] + ": " + e);
         }
      }
   }
}
