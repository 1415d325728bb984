/*
 * Installs a process-wide uncaught exception handler. It first notifies the registered
 * CrashListeners, then passes the failure to the handler that was in place before, or kills the
 * process if there was none. install creates the single instance once. The constructor itself
 * swaps the default handler, so building a second instance would chain the handlers again.
 */
package app.core;

import java.util.ArrayList;

public class CrashHandler2 implements Thread.UncaughtExceptionHandler    {

    public static CrashHandler2 instance;
    public static final ArrayList listeners = new ArrayList<CrashListener>();

    public Thread.UncaughtExceptionHandler defaultHandler;

    public static void addListener(CrashListener listener) {
        if (!listeners.contains(listener)) {

            listeners.add(listener);
        }
    }

    public CrashHandler2() {
        defaultHandler=Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public synchronized static void install() {
        if(instance == null){
            instance = new CrashHandler2();
        }

    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // An Exception from one listener is printed and swallowed, so later listeners and the
            // previous handler still run.
            for (Object l : listeners) {
                try {
                    ((CrashListener)l).uncaughtException(thread,ex);
                }catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            if(defaultHandler != null){
                defaultHandler.uncaughtException(thread,ex);
            }else{
                forceExit();
            }
        }catch (Exception e) {

        }
    }

    public final void forceExit() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        } catch (Exception ignored) {
        }
    }

    public interface CrashListener {
        void uncaughtException(Thread t, Throwable e);

    }

}
