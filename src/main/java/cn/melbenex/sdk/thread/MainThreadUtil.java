/*
 * Runs work on the Android main thread through one shared Handler bound to the main Looper.
 * release() clears pending posts and nulls that Handler, after which runOnMainThread returns false
 * without running anything.
 */
package cn.melbenex.sdk.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 在main主线程上执行一些操作
 *
 */
public class MainThreadUtil {
	
	private static Handler handler = new Handler(Looper.getMainLooper());
	
	public static Handler getHandler() {
		return handler;
	}
	
	public static void release() {
	    if (handler != null) {
	        handler.removeCallbacksAndMessages(null);
	        handler = null;
	    }
	}
	
	
	/**
	 * 当前是否为主线程
	 */
	public static boolean isMainThread() {
		return Looper.myLooper() == handler.getLooper();
	}
	
	private static class PostedRunnable implements Runnable {
		private Runnable task;
		public PostedRunnable(Runnable task) {
			this.task = task;
		}
		
		@Override
		public void run() {
			task.run();
		}
	}

	public static boolean runOnMainThread(Runnable runnable) {
	    return runOnMainThread(runnable, false);
    }
	
	/**
	 * 在main主线程上执行Runnable
	 */
	public static boolean runOnMainThread(Runnable runnable, boolean clearPrior) {
		// On the main thread the runnable runs synchronously before this returns; from any other
		// thread it is posted inside a PostedRunnable with the runnable as its token, so clearPrior
		// removes earlier posts of it, and true only means it was queued.
		if (handler != null) {
			if (isMainThread()) {
				runnable.run();
			} else {
			    if (clearPrior) handler.removeCallbacksAndMessages(runnable);
				handler.postAtTime(new PostedRunnable(runnable), runnable, SystemClock.uptimeMillis());
			}
			return true;
		}
		return false;
	}
}
