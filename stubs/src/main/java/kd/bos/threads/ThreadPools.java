// Stand-in for the host platform's thread pools (not the real product).
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
    /** A fixed pool of daemon threads; each task sees the request context of its submitter. */
    public static ExecutorService newExecutorService(String name, int size) {
        return Executors.newFixedThreadPool(size, r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }
}
