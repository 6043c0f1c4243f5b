/*
 * Uncaught-exception handler that appends the throwable to a named file through LogFile.writeLog,
 * which also posts its message to a server.
 */
package com.calvotor.onl.pashamon;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class CustomUncaughtHandler implements Thread.UncaughtExceptionHandler
{
    Context mBaseContext;
    Context mAppContext;
    String mFilename;

    public CustomUncaughtHandler( Context context, String logFileName )
    {
        Init( context, logFileName );
    }

    /**
     * 初期化
     * @param context
     */
    public void Init( Context context, String logFileName )
    {
        // The context must be an Activity, or this cast throws.
        mBaseContext = ( (Activity)context ).getBaseContext();
        mAppContext = context.getApplicationContext();
        mFilename = logFileName;
    }

    /**
     * 例外発生時処置
     */
    @Override
    public void uncaughtException( Thread thread, Throwable ex )
    {
        // ログ書き込み
        Log.d( "Exception", "uncaughtException : 例外が発生しました。" );
        LogFile.writeLog( mAppContext, mFilename, ex );
    }

    /**
     * ログが存在するかチェック
     * @return true .. 存在する, false...存在しない
     */
    public boolean isExistExceptionLog( Context context )
    {
        // Uses the passed context, not the stored one, to find the file.
        return LogFile.isExistFile( context, mFilename );
    }
}
