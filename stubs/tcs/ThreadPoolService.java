/* Stand-in (stubs/) for the host phone app's thread pool service (plug-in service 4): runs each task on a pool thread. */
package tcs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadPoolService {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ThreadPoolService");
            t.setDaemon(true);
            return t;
        }
    });

    public void addTask(Runnable task, String name) {
        POOL.execute(task);
    }
}
