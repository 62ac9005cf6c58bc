// Stand-in for the crash reporter's controller: it keeps the crash log, and its background worker e
// runs the tasks that write to it, one at a time.
package q1;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class m_2 {
    public static final String TAG = "CrashReporter";

    public final Worker e = new Worker();
    private final List<String> log = new ArrayList<>();

    public static class Worker {
        private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "crash-reporter-worker");
            thread.setDaemon(true);
            return thread;
        });

        public Future<?> n(Runnable task) {
            return executor.submit(task);
        }
    }

    synchronized void write(long elapsed, String message) {
        String line = elapsed + " " + message;
        log.add(line);
        Log.i(TAG, line);
    }

    public synchronized List<String> lines() {
        return new ArrayList<>(log);
    }
}
