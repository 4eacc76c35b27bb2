package unnamed;

import android.os.AsyncTask;

public class TaskRunner {

    /**
     * Runs the task on the shared thread pool, so tasks started together run side by side.
     */
    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
