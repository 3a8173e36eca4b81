/*
 * Keeps a per-day log under the working folder's Logs directory and sends all program output
 * there. The static initializer runs once at class load. It creates the folders, picks the first
 * part file for today that is within MAX_FILE_LENGTH (creating it if absent), and then redirects
 * System.out and System.err to that file. Every Write overload ends in Write(String), which
 * appends one timestamped line under fileLock and mirrors it to the optional console writer. The
 * read methods take the same lock, so they do not overlap a logged write.
 */
package Common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class AtolaLogger
{
    private static final String LOGS_FOLDER_NAME = CommonConstants.WORKING_FOLDER + "/Logs";

    /**
     * Compared with File.length() in bytes, and only while the part file is chosen at class load,
     * so the chosen file can grow past this limit during a run.
     */
    private static final int MAX_FILE_LENGTH = 10000000;//Примерно 10 Mb

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yy-MM-dd");

    /**
     * SimpleDateFormat is not thread-safe, so TIME_FORMAT is only formatted inside fileLock.
     */
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    private static String currentLogFileName;

    /**
     * Null until SetConsoleWriter is called; the write methods skip the mirror while it is null.
     */
    private static BufferedWriter consoleLogWriter;

    private static final Object fileLock = new Object();

    static
    {
        File directory = new File(CommonConstants.WORKING_FOLDER);
        if (!directory.exists())
            directory.mkdir();

        directory = new File(LOGS_FOLDER_NAME);
        if (!directory.exists())
            directory.mkdir();

        int partIndex = 0;

        // If parts 0 and 1 for today both exceed MAX_FILE_LENGTH, the loop settles on part 2; the
        // name is the date, a space, the index and .log.
        while (true)
        {
            currentLogFileName = CreateLogFileName(partIndex);
            String logFileName = GetCurrentLogFileName();

            File logFile = new File(logFileName);

            if (logFile.exists())
            {
                if (logFile.length() > MAX_FILE_LENGTH)
                {
                    //Пробуем следующую часть файла
                    ++partIndex;
                    continue;
                }
                else
                    break;
            }
            else
            {
                try
                {
                    //Создаем новый файл
                    logFile.createNewFile();
                    // Loops once more so the now-existing, empty file takes the break branch.
                    continue;
                }
                catch (IOException e)
                {
                    System.out.printf(e.toString());
                    break;
                }
            }
        }

        RouteOutputAndErrorStreamToLogFile();
    }

    private static String CreateLogFileName(int partIndex)
    {
        Date date = new Date();

        return DATE_FORMAT.format(date) + " " + partIndex + ".log";
    }

    private static String GetLastPartOfText(String text, int symbolsToRead)
    {
        // Keeps at most the last symbolsToRead characters: 150000 characters with a limit of
        // 100000 return substring(50000).
        int sizeToRead = text.length() > symbolsToRead ? symbolsToRead : text.length();

        return text.substring(text.length() - sizeToRead);
    }

    private static String ReadLastPartOfFile(File file, long symbolsToRead) throws IOException, FileNotFoundException
    {
        long fileSize = file.length();
        FileReader reader = new FileReader(file);
        // A 50000-byte file read with a limit of 30000 first skips 20000 characters and then reads
        // the rest.
        long sizeToRead = fileSize > symbolsToRead ? symbolsToRead : fileSize;
        String result;

        try
        {
            try
            {
                reader.skip(fileSize - sizeToRead);
            }
            catch (IOException ex)
            {
                // Callers already hold fileLock, and Java monitors are reentrant, so logging
                // through WriteError here does not deadlock.
                WriteError(ex);
            }
            final char[] buffer = new char[(int) sizeToRead];
            int length = 0;
            int count;
            // read may return fewer characters than asked for, so the loop repeats until the
            // buffer is full or read reports end of stream.
            while (length < buffer.length && (count = reader.read(buffer, length, buffer.length - length)) > 0)
                length += count;
            result = new String(buffer, 0, length);
        }
        finally
        {
            reader.close();
        }

        return result;
    }

    private static void RouteOutputAndErrorStreamToLogFile()
    {
        try
        {
            String logFileName = GetCurrentLogFileName();
            // Append mode keeps earlier content, and one stream serves both out and err; if the
            // file cannot be opened, the original streams stay in place.
            PrintStream st = new PrintStream(new FileOutputStream(logFileName, true));
            System.setErr(st);
            System.setOut(st);
        }
        catch (FileNotFoundException ex)
        {
            System.out.printf(ex.toString());
        }
    }

    public static String GetCurrentLogFileName()
    {
        return LOGS_FOLDER_NAME + "/" + currentLogFileName;
    }

    public static void WriteWithTime(String message)
    {
        if (message == null)
            throw new IllegalArgumentException("message");

        Calendar c = Calendar.getInstance();
        // Fields are not zero-padded, so a time of 09:05:03.007 prints as 9:5:3.7; Write then adds
        // its own [HH:mm:ss] prefix in front.
        String time = String.format("%d:%d:%d.%d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND));

        Write(time + " - " + message);
    }

      public static void Write(String message)
    {
        synchronized (fileLock)
        {
            FileWriter writer = null;
            File file = new File(GetCurrentLogFileName());

            //Пишем данные
            String line = String.format("[%s] %s%s", TIME_FORMAT.format(new Date()), message, CommonConstants.NEW_LINE);
            
            try
            {
                // The file is opened, appended and closed on every call, so each line is flushed
                // to the file before the lock is released.
                writer = new FileWriter(file, true);
                writer.append(line);
                writer.close();
                
                // An IOException from the file write jumps to the catch, so that line never
                // reaches the console mirror.
                if (consoleLogWriter != null)
                {
                    consoleLogWriter.write(line);
                    consoleLogWriter.flush();
                }
            }
            catch (IOException e)
            {
                System.out.printf(e.toString());
            }
        }
    }
      
    public static void WriteToConsole(String message)
    {
        
        //Пишем данные
        String line;
        // Only the formatting needs the lock; this line goes to the console mirror alone and never
        // to the log file.
        synchronized (fileLock)
        {
            line = String.format("[%s] %s%s", TIME_FORMAT.format(new Date()), message, CommonConstants.NEW_LINE);
        }

        try
        {
            if (consoleLogWriter != null)
            {
                consoleLogWriter.write(line);
                consoleLogWriter.flush();
            }
        }
        catch (IOException e)
        {
            System.out.printf(e.toString());
        }
    }

    public static void Write(String prefix, Throwable e)
    {
        if (e == null)
            throw new IllegalArgumentException("e");

        if (prefix == null)
            throw new IllegalArgumentException("prefix");

        // Output is prefix, then the throwable's toString, then one line per stack frame; prefix
        // is joined with no separator, which is why the severity wrappers end theirs with a space.
        StringBuilder sb = new StringBuilder(e.toString() + CommonConstants.NEW_LINE);

        for (StackTraceElement stackTraceElement : e.getStackTrace())
            sb.append(stackTraceElement.toString() + CommonConstants.NEW_LINE);

        Write(prefix + sb.toString());
    }

    public static void Write(Throwable e)
    {
        if (e == null)
            throw new IllegalArgumentException("e");

        Write("", e);
    }

    public static void Write(StackTraceElement[] traceElements)
    {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement stackTraceElement : traceElements)
            sb.append(stackTraceElement.toString() + CommonConstants.NEW_LINE);
        Write(sb.toString());
    }

    public static void WritetStackTrace()
    {
        Write(Thread.currentThread().getStackTrace());
    }

    public static void Write(boolean logIt, Block block, String message)
    {
        // When logIt is false this returns before the null check, so a null block is only rejected
        // while logging is on.
        if (!logIt)
            return;

        if (block == null)
            throw new IllegalArgumentException("block");

        Write(block.toString() + ". " + (message == null ? "" : message));
    }

    public static void Write(boolean logIt, long LBA, int LBCount, String message)
    {
        if (!logIt)
            return;

        // For LBA 2048 and LBCount 8 this logs "Block (2048, 8). " followed by the message, or
        // nothing after it when message is null.
        Write("Block (" + LBA + ", " + LBCount + ")" + ". " + (message == null ? "" : message));
    }

    public static void WriteCritical(String message)
    {
        if (message == null)
            throw new IllegalArgumentException("message");

        Write("CRITICAL! " + message);
    }

    public static void WriteError(String message)
    {
        if (message == null)
            throw new IllegalArgumentException("message");

        Write("ERROR! " + message);
    }

    public static void WriteWarning(String message)
    {
        if (message == null)
            throw new IllegalArgumentException("message");

        Write("WARNING! " + message);
    }

    public static void WriteCritical(Throwable ex)
    {
        Write("CRITICAL! ", ex);
    }

    public static void WriteUnexpected(Throwable ex)
    {
        Write("UNEXPECTED! ", ex);
    }

    public static void WriteError(Throwable ex)
    {
        Write("ERROR! ", ex);
    }

    public static void WriteWarning(Throwable ex)
    {
        Write("WARNING! ", ex);
    }

    public static void WriteInfo(String message)
    {
        Write("INFO: " + message);
    }

    public static String GetLastRecordsOfLog() throws FileNotFoundException, IOException
    {
        synchronized (fileLock)
        {
            File file = new File(GetCurrentLogFileName());

            if (!file.exists())
                return "GetLastRecordsOfLog(): Log file wasn't found";

            int symbolsToRead = 30000;

            String result = ReadLastPartOfFile(file, symbolsToRead);
            // A separator is appended so the excerpt ends visibly when it is pasted elsewhere.
            result += "\n\n ******** \n\n";

            return result;
        }
    }

    public static String GetLinuxDmesg()
    {
        final String result = Helper.RunShellCommand("/bin/dmesg");
        // Shell output is cut to its last 100000 characters.
        return GetLastPartOfText(result, 100000);
    }

    public static String GetLinuxMemory()
    {
        final String result = Helper.RunShellCommand("/usr/bin/free -m");
        return GetLastPartOfText(result, 100000);
    }

    public static String GetLinuxCpuInfo()
    {
        // Samples the aggregate cpu line of /proc/stat twice, one second apart. RS="" makes awk
        // read both lines as one record, and fields 2, 4, 5 and 13, 15, 16 are used as user,
        // system and idle for each sample. A user-plus-system rise of 30 with an idle rise of 70
        // prints 30%.
        final String result = Helper.RunShellCommand(
                                        "cat "
                                            + "<(grep 'cpu ' /proc/stat) "
                                            + "<(sleep 1 && grep 'cpu ' /proc/stat) "
                                            + "| awk -v RS=\"\" '{print ($13-$2+$15-$4)*100/($13-$2+$15-$4+$16-$5) \"%\"}'"
                                   );
        return "Current CPU Usage: " + result;
   }

    public static String GetAllRecordsOfLog() throws IOException
    {
        synchronized (fileLock)
        {
            File file = new File(GetCurrentLogFileName());

            if (!file.exists())
                return "GetAllRecordsOfLog(): Log file wasn't found";

            // Passing the whole length makes ReadLastPartOfFile skip nothing and read from the
            // start of the file.
            long symbolsToRead = file.length();

            String result = ReadLastPartOfFile(file, symbolsToRead);

            return result;
        }
    }
    
    public static void SetConsoleWriter(BufferedWriter consoleWriter)
    {
        // Null is rejected, so this method cannot switch the console mirror back off.
        if (consoleWriter == null)
            throw new IllegalArgumentException("consoleWriter");
        
        consoleLogWriter = consoleWriter;
    }
}
