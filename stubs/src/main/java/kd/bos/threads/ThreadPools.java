// Stand-in for the host platform's thread pools (not the real product).
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;

public class ThreadPools {
    /** A fixed pool of daemon threads; each task runs with the request context of the thread that submitted it. */
    public static ExecutorService newExecutorService(String name, int size) {
        return new ThreadPoolExecutor(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        }) {
            @Override
            public void execute(Runnable task) {
                RequestContext context = RequestContext.get();
                super.execute(() -> {
                    RequestContext.set(context);
                    task.run();
                });
            }
        };
    }
}
