/*
 * Installs itself as the process-wide handler for uncaught exceptions and remembers the previous
 * one. On a crash it reports the exception to Umeng analytics and writes the full stack trace,
 * including each cause, to last_crash.txt on external storage. Crashes on the main thread are then
 * passed to the previous handler; crashes on other threads stop here.
 */
package sh.diqi.fadaojia.util;

import android.content.Context;
import android.os.Environment;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常日志错误管理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance;

	private CrashHandler(Context ctx) {

		this.context = ctx;
		// The previous handler must be read before this instance replaces it, otherwise it would
		// capture itself.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	public static CrashHandler getInstance(Context ctx) {

		// Only the first call creates the instance and installs the handler; contexts passed in
		// later calls are ignored.
		if (instance == null)
			instance = new CrashHandler(ctx);
		return instance;
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		boolean handled = false;

		if (ex != null) {
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			ex.printStackTrace(printWriter);

			Throwable cause = ex.getCause();
			// printStackTrace already prints the cause chain, so each cause appears again here in
			// full.
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
			printWriter.close();

			String trace = writer.toString();
			
			MobclickAgent.reportError(context, ex);

			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sample_app";
			File file = new File(path + "/last_crash.txt");
			file.getParentFile().mkdirs();
			// The file is overwritten on each crash, so it holds only the latest trace. Write
			// errors are printed and do not stop the forwarding below.
			try (FileOutputStream fout = new FileOutputStream(file)) {
				fout.write(trace.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// exceptions outside the main thread are not passed on to the default handler
			if (context.getMainLooper().getThread() != thread)
				handled = true;
		}

		// A null exception is never marked handled and goes straight to the previous handler.
		if (!handled && defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}
