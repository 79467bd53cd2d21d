/*
 * Runs an external process in the project root with its error output merged into standard output.
 * A daemon thread prints each output line to this JVM's output, prefixed with the process's label,
 * and queues it. Tests write lines to the process with type and block on queued lines with await.
 * start and java build the command, then return only once a line matching the ready pattern has
 * appeared, and stop the process otherwise. Every line await reads is used up, including the
 * unmatched ones it skips, so a later await sees only newer lines.
 */
package it;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/** A stand-in started with stubs/start as the README says, typed to and read from. */
public final class StandIn implements AutoCloseable
{
   /**
    * This is the parent of the JVM's working directory. Every process starts here, and stubs/start
    * is resolved against it.
    */
   public static final File ROOT = new File(System.getProperty("user.dir")).getParentFile();

   private final Process process;
   private final PrintWriter input;
   /**
    * The reader thread fills this queue and await drains it. It is unbounded, so lines wait here
    * until read.
    */
   private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

   private StandIn(final String name, String... command) throws Exception
   {
      process = new ProcessBuilder(command).directory(ROOT).redirectErrorStream(true).start();
      // Autoflush sends each typed line to the process as soon as println writes it.
      input = new PrintWriter(process.getOutputStream(), true);
      Thread reader = new Thread()
      {
         public void run()
         {
            // Any read error ends the thread silently. Once output stops, await just runs out its
            // timeout.
            try
            {
               BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
               for (String line; (line = out.readLine()) != null;)
               {
                  System.out.println("[" + name + "] " + line);
                  lines.add(line);
               }
            }
            catch (Exception e)
            {
            }
         }
      };
      // This is a daemon thread, so a process that is still writing does not keep the test JVM
      // alive.
      reader.setDaemon(true);
      reader.start();
   }

   // Starts "stubs/start ARGS" and waits for the line that says it is ready
   public static StandIn start(String ready, String... args) throws Exception
   {
      String[] command = new String[args.length + 2];
      command[0] = "bash";
      command[1] = new File(ROOT, "stubs/start").getPath();
      System.arraycopy(args, 0, command, 2, args.length);
      // args[0] labels the output, so args must not be empty.
      return started(new StandIn(args[0], command), ready);
   }

   // Starts a java program of the tests' class path as another process
   public static StandIn java(String ready, String mainClass, String... args) throws Exception
   {
      String[] command = new String[args.length + 5];
      command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
      // Passing on this JVM's library path and class path gives the child the same classes and
      // native libraries. For example, mainClass "stubs.Providers" with args "configdata" is
      // labelled "stubs.Providers configdata".
      command[1] = "-Djava.library.path=" + System.getProperty("java.library.path");
      command[2] = "-cp";
      command[3] = System.getProperty("java.class.path");
      command[4] = mainClass;
      System.arraycopy(args, 0, command, 5, args.length);
      return started(new StandIn(mainClass + (args.length > 0 ? " " + args[0] : ""), command), ready);
   }

   private static StandIn started(StandIn standIn, String ready) throws Exception
   {
      try
      {
         standIn.await(ready);
      }
      catch (AssertionError e)
      {
         // A process that never reported ready is stopped before the failure goes on, so it does
         // not outlive the test.
         standIn.close();
         throw e;
      }
      return standIn;
   }

   public void type(String line)
   {
      input.println(line);
   }

   // The next line that matches regex (found anywhere in the line), within 10 s
   public String await(String regex) throws InterruptedException
   {
      return await(regex, 10000);
   }

   public String await(String regex, long nTimeout) throws InterruptedException
   {
      Pattern pattern = Pattern.compile(regex);
      // Each poll waits only for the time left before the deadline, and unmatched lines are
      // dropped. With 10000 ms, an unmatched line at 3000 ms leaves 7000 ms for the next poll.
      long end = System.currentTimeMillis() + nTimeout;
      for (long left; (left = end - System.currentTimeMillis()) > 0;)
      {
         String line = lines.poll(left, TimeUnit.MILLISECONDS);
         if (line != null && pattern.matcher(line).find())
            return line;
      }
      // fail throws AssertionError, so null is never returned. started relies on this to close the
      // process.
      fail("no line matching " + regex);
      return null;
   }

   public void close() throws Exception
   {
      process.destroy();
      // The wait is bounded, so close returns even if the process ignores destroy.
      process.waitFor(10, TimeUnit.SECONDS);
   }
}
