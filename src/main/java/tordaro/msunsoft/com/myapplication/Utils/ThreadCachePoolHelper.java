package tordaro.msunsoft.com.myapplication.Utils;

import android.support.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class ThreadCachePoolHelper
{
    /* 使用原子操作去操作单例 */
    private static final AtomicReference<ThreadCachePoolHelper> ATOMIC_REFERENCE = new AtomicReference<>();

    /* 可以缓存线程的线程池 */
    private ExecutorService mExecutorService;

    /* 私有化而构造器 */
    private ThreadCachePoolHelper()
    {
        // With an unbounded queue, threads beyond the cpu core threads are never started, because
        // extra threads appear only when the queue refuses a task. For example, 4 processors give
        // 4 working threads. The one-second keep-alive applies only to those extra threads.
        final int cpu = Runtime.getRuntime().availableProcessors();

        /* 根据CPU的数量去创建线程池的核心线程和最大可用线程 */
        mExecutorService = new ThreadPoolExecutor(cpu, cpu * 2, 1L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
    }

    /**
     * 获取单例的 {@link ThreadCachePoolHelper}
     *
     * @return 单例的 {@link ThreadCachePoolHelper}
     */
    public static ThreadCachePoolHelper getInstance()
    {
        // If two threads race here, the loser's instance is dropped. Its pool has started no
        // threads yet, since threads are created on the first task.
        for (; ; )
        {
            ThreadCachePoolHelper instance = ATOMIC_REFERENCE.get();
            if (instance != null)
            {
                return instance;
            }
            instance = new ThreadCachePoolHelper();
            if (ATOMIC_REFERENCE.compareAndSet(null, instance))
            {
                return instance;
            }
        }
    }

    /**
     * 获取单例的 {@link ThreadCachePoolHelper}
     *
     * @return 单例的 {@link ThreadCachePoolHelper}
     */
    @Nullable
    public static ThreadCachePoolHelper getInstanceNull()
    {
        // Null before the first getInstance and after shutdown or shutdownNow.
        return ATOMIC_REFERENCE.get();
    }

    /**
     * 执行任务
     *
     * @param r 任务
     */
    public boolean execute(final Runnable r)
    {
        synchronized (ThreadCachePoolHelper.class)
        {
            if (mExecutorService == null)
            {
                // True once this instance was shut down, and then the task is not run.
                return false;
            }
            /* 使用缓存线程池执行任务 */
            mExecutorService.execute(r);
            return true;
        }
    }

    /**
     * 关闭
     */
    public void shutdown()
    {
        // Cleared first, so the next getInstance builds a fresh pool.
        ATOMIC_REFERENCE.set(null);
        synchronized (ThreadCachePoolHelper.class)
        {
            if (mExecutorService != null)
            {
                // Queued and running tasks still finish; only new submissions stop.
                mExecutorService.shutdown();
                mExecutorService = null;
            }
        }
    }

    /**
     * 关闭
     */
    public void shutdownNow()
    {
        ATOMIC_REFERENCE.set(null);
        synchronized (ThreadCachePoolHelper.class)
        {
            if (mExecutorService != null)
            {
                // Interrupts running tasks and drops queued ones without returning them.
                mExecutorService.shutdownNow();
                mExecutorService = null;
            }
        }
    }
}
