/* Stand-in (stubs/) for the host phone app's thread pool service under its short name (b = run a task, e = a new thread, not started). */
package tcs;

public class aig extends ThreadPoolService {
    public void b(Runnable task, String name) {
        addTask(task, name);
    }

    public Thread e(Runnable task, String name) {
        Thread t = new Thread(task, name);
        t.setDaemon(true);
        return t;
    }
}
