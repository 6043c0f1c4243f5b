/*
 * Keeps text logs as files in the app's cache directory. appendLog adds UTF-8 text. writeLog adds
 * a stack trace and a date block, then posts the exception message through SendLogToServer.
 * isExistFile and deleteLogFile check or remove a file. Every path comes from getFilename, so
 * writers, checks and deletes must pass the same name. Checked I/O exceptions are caught and
 * printed or logged rather than passed to the caller.
 */
package com.calvotor.onl.pashamon;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public class LogFile
{
    /**
     * ファイル名を取得
     * @param context
     * @return File
     */
    public static File getFilename( Context context, String filename )
    {
        // The cache directory is one Android may clear when storage runs low.
        String dir = context.getCacheDir() + "/";
        File file = new File( dir, filename );
        Log.d( "LogFile","保存ログファイル名称 : " + dir + filename );
        return file;
    }

    /**
     * ログ書き込み処理
     * @param context
     * @param filename
     */
    public static void appendLog( Context context, String filename, String log )
    {
        File fi = getFilename( context, filename );

        //新規からログを書き込む場合
        if ( !fi.exists() )
        {
            // Append-mode FileOutputStream would also create a missing file, so a failure here is
            // only printed and the open below decides.
            try
            {
                //新しく空ファイルを作成
                fi.createNewFile();
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
        }

        FileOutputStream fo = null;
        try
        {
            // Append mode keeps earlier entries; if the file cannot be opened, nothing is written.
            fo = new FileOutputStream( fi, true );
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return;
        }

        //文字コードの変換
        try
        {
            OutputStreamWriter osw = null;
            try
            {
                osw = new OutputStreamWriter( fo, "UTF-8" );

                osw.append( log );
                osw.flush();
                // Closing the writer also closes fo; the finally below covers the paths where the
                // writer failed first.
                osw.close();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        finally
        {
            try
            {
                fo.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void writeLog( Context context, String filename, Throwable ex )
    {
        File fi = getFilename( context, filename );
        try
        {
            //Throwableの内容を追記する
            FileOutputStream fo = new FileOutputStream( fi, true ) ;
            PrintStream ps = new PrintStream( fo );
            ex.printStackTrace( ps );
            ps.println( "----" );
            ps.println( "Date: " + DateFormat.format( "yyyy/MM/dd/kk:mm:ss", Calendar.getInstance().getTime()) + "\n" );
            ps.println( "<<<<" );
            ps.flush();
            ps.close();

            // サーバーにログを送る
            Log.d( "LogFile",String.valueOf( ex.getMessage() ) );
            // getMessage may be null; it is then logged (Log.d throws on null) and sent as the text "null".
            SendLogToServer( ex.getMessage() );

            try
            {
                fo.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The server's address comes from the system property errlog.url.
     * Sends one POST whose single log parameter holds all fields, separated by newlines and
     * URL-encoded as a form value. Every failure is only logged as "Error" and is never retried.
     */
    public static void SendLogToServer( String exception )
    {
        try
        {
            // A malformed URL throws from this constructor into the outer catch, which logs the
            // same "Error".
            URL url = new URL( System.getProperty( "errlog.url", "http://203.0.113.10/errlog.php" ) );
            HttpURLConnection con = null;
            try
            {
                // POST用Parameter
                String param = "log=" + URLEncoder.encode( "exception = " + exception
                        + "\ndevice = " + android.os.Build.DEVICE
                        + "\nuser = " + android.os.Build.USER
                        + "\nmodel = " + android.os.Build.MODEL
                        + "\ndate = " + DateFormat.format( "yyyy/MM/dd/kk:mm:ss", Calendar.getInstance().getTime() ), "UTF-8" );

                con = (HttpURLConnection) url.openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");

                Log.d( "LogFile", "SendLogToServer: " + param );
                // URL-encoded text is plain ASCII, so the platform charset of PrintStream does not
                // change the body.
                PrintStream ps = new PrintStream( con.getOutputStream() );
                ps.print( param );
                ps.close();

                //ステータスが200だったら成功
                if ( con.getResponseCode() == HttpURLConnection.HTTP_OK )
                {
                    InputStreamReader inputStreamReader = new InputStreamReader( con.getInputStream(), StandardCharsets.UTF_8 );
                    try (BufferedReader bufferedReader = new BufferedReader( inputStreamReader ))
                    {
                        for ( String line; ( line = bufferedReader.readLine()) != null; )
                        {
                            System.out.println(line);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                Log.d( "LogFile", "Error" );
            }
            finally
            {
                // Runs whether or not the send succeeded.
                if (con != null)
                {
                    con.disconnect();
                }
            }
        }
        catch (Exception ex)
        {
            Log.d( "LogFile", "Error" );
        }
    }

    /**
     * ログファイルを削除
     * @param context
     */
    public static void deleteLogFile( Context context, String filename )
    {
        File file = getFilename( context, filename );
        // Deletes only an existing file; the result of delete is not checked.
        if ( file.exists() )
        {
            file.delete();
        }
    }

    /**
     * ログファイルの有無を判定
     * @param context
     * @return true：ファイル存在, false：ファイルなし
     */
    public static boolean isExistFile( Context context, String filename )
    {
        File file = getFilename(context, filename);
        return file.exists();
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable()
    {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts here, whereas the check below also accepts a read-only mount.
        if ( Environment.MEDIA_MOUNTED.equals( state ) )
        {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable()
    {
        String state = Environment.getExternalStorageState();
        if ( Environment.MEDIA_MOUNTED.equals( state ) || Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) )
        {
            return true;
        }
        return false;
    }

}
