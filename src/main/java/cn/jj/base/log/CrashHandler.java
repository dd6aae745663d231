package cn.jj.base.log;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports uncaught exceptions to the crash-report server named by the meta-data
 * "crash.report.url", then hands them to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    /** How long a crashing thread waits for its report to be sent. */
    private static final long REPORT_WAIT_MS = 3000;

    private static final CrashHandler sInstance = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context;
        // A second init keeps the handler found the first time, so this never hands on to itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        try {
            JSONObject report = new JSONObject();
            report.put("module", "crash");
            report.put("funname", thread.getName());
            report.put("type", ex.getClass().getName());
            report.put("msg", trace.toString());
            sendCrashReportsToServer(mContext, report.toString()).join(REPORT_WAIT_MS);
        } catch (JSONException | InterruptedException e) {
            JJLog.e(TAG, e.toString());
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * POSTs the report on a thread of its own; the thread is returned so that a caller may wait
     * for it.
     */
    public static Thread sendCrashReportsToServer(Context context, final String report) {
        String url = null;
        try {
            url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("crash.report.url");
        } catch (Exception e) {
            JJLog.e(TAG, "no crash.report.url: " + e);
        }
        final String reportUrl = url;
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                if (reportUrl == null) {
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(reportUrl).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(report.getBytes("UTF-8"));
                    os.close();
                    JJLog.i(TAG, "crash report sent, code=" + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    JJLog.e(TAG, "crash report not sent: " + e);
                }
            }
        });
        sender.start();
        return sender;
    }
}
