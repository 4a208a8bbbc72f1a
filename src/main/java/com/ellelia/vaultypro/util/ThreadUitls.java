package com.ellelia.vaultypro.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * The executor the screens' background tasks share, so they run side by side instead of waiting
 * in AsyncTask's default serial queue.
 */
public class ThreadUitls {

	public static Executor getExecutor() {
		return AsyncTask.THREAD_POOL_EXECUTOR;
	}
}
