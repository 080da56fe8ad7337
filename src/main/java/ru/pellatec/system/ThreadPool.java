/*
 * Runs background work on a shared cached thread pool and delayed or periodic work on one
 * scheduler thread. PromiseExecutor wraps a task so its result goes to a success callback and its
 * Exception to a failure callback. The callbacks run on the worker thread unless a Handler
 * overload re-posts them to that handler's thread. Each member is static, so every caller shares
 * the same executors.
 */
package ru.pellatec.system;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
    /**
     * The scheduler has a single thread, so delayed and periodic tasks run one at a time.
     */
    private static ExecutorService threadPool = Executors.newCachedThreadPool();
    private static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private ThreadPool() {
    }

    public static Future<?> execute(@NonNull final Runnable runnable) {
        try {
            return threadPool.submit(runnable);
        } catch (Throwable throwable) {
            GoogleAnalytics.log(throwable.getMessage());
            return null;
        }
    }

    public static <T> Future<T> submit(@NonNull Callable<T> task, @Nullable AsyncResult<T> onSuccess, @Nullable AsyncResult<Exception> onFailure) {
        // A task failure goes to onFailure, and the Future then completes normally with null.
        return threadPool.submit((Callable<T>) new PromiseExecutor<T>(task, onSuccess, onFailure));
    }

    public static <T> Future<T> submit(@NonNull Callable<T> task, @NonNull final AsyncResult<T> onSuccess,
                                       @NonNull final AsyncResult<Exception> onFailure, final @NonNull Handler handler) {
        // Re-posts each callback to the handler, so both run on the handler's thread instead of
        // the pool thread.
        return submit(task, new AsyncResult<T>() {
            @Override public void completeWith(final T result) {
                handler.post(new Runnable() {
                    @Override public void run() {
                        onSuccess.completeWith(result);
                    }
                });
            }
        }, new AsyncResult<Exception>() {
            @Override public void completeWith(final Exception error) {
                handler.post(new Runnable() {
                    @Override public void run() {
                        onFailure.completeWith(error);
                    }
                });
            }
        });
    }

    public static Future<?> submit(@NonNull Runnable task, @Nullable final Runnable onSuccess, @Nullable final AsyncResult<Exception> onFailure) {
        // The Runnable's null result triggers onSuccess.run(), and the returned Future's value is
        // null.
        return threadPool.submit((Runnable) new PromiseExecutor<Object>(task, new AsyncResult<Object>() {
            @Override public void completeWith(Object o) {
                if (null != onSuccess) {
                    onSuccess.run();
                }
            }
        }, onFailure));
    }
    
    public static ScheduledFuture<?> executeLater(Runnable task, long step, TimeUnit units) { 
        return scheduler.schedule(task, step, units);
    }
    
    public static ScheduledFuture<?> executeLater(final Runnable task, long step, TimeUnit units, final Handler handler) {
        // TODO: upgrade to submit(...)?
        return scheduler.schedule(new Runnable() {
            @Override public void run() {
                // The scheduler thread only posts the task, which then runs on the handler's
                // thread.
                handler.post(task);
            }
        }, step, units);
    }

    public static <T> void executePeriodically(@NonNull Callable<T> task, long milestones, @NonNull TimeUnit units,
                                               @Nullable AsyncResult<T> onSuccess, @Nullable AsyncResult<Exception> onFailure) {
        // The first run is immediate. Task failures go to onFailure without stopping later runs,
        // but an exception thrown by a callback escapes run() and ends the schedule.
        scheduler.scheduleAtFixedRate(new PromiseExecutor<T>(task, onSuccess, onFailure), 0, milestones, units);
    }

    public interface AsyncResult<T> {
        void completeWith(T result);
    }

    private static class PromiseExecutor<T> implements Callable<T>, Runnable {
        private AsyncResult<T> onSuccess;
        private AsyncResult<Exception> onFailure;
        private Callable<T> task;

        PromiseExecutor(@NonNull Callable<T> task, @Nullable AsyncResult<T> onSuccess, @Nullable AsyncResult<Exception> onFailure) {
            this.onSuccess = onSuccess;
            this.onFailure = onFailure;
            this.task = task;
        }

        PromiseExecutor(@NonNull final Runnable task, @Nullable AsyncResult<T> onSuccess, @Nullable AsyncResult<Exception> onFailure) {
            this.onSuccess = onSuccess;
            this.onFailure = onFailure;
            this.task = new Callable<T>() {
                @Override public T call() {
                    task.run();
                    return null;
                }
            };
        }

        /**
         * Turns a plain Runnable callback into an AsyncResult that ignores the value, and skips a
         * null callback.
         */
        PromiseExecutor(@NonNull Runnable task, @Nullable final Runnable onSuccess, @Nullable AsyncResult<Exception> onFailure) {
            this(task, new AsyncResult<T>() {
                @Override public void completeWith(T t) {
                    if (null != onSuccess) {
                        onSuccess.run();
                    }
                }
            }, onFailure);
        }

        @Override public T call() {
            T result = null;

            try {
                result = task.call();
            } catch (Exception e) {
                if (null != onFailure) {
                    onFailure.completeWith(e);
                }
                return result;
            }
            if (null != onSuccess) {
                onSuccess.completeWith(result);
            }
            return result;
        }

        @Override public void run() {
            try {
                call();
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so any exception is rewrapped as
                // unchecked.
                throw new RuntimeException(e);
            }
        }
    }
}
