package dispatch;

import config.DownloadConfig;
import datasource.ResultObserver;
import http.HttpManager;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import task.Task;

/**
 * Runs one task's download on the queue's executor (the request runs on that thread), sets its
 * status to done or failed, and tells the listener that the task no longer runs. The task's own
 * callback hears the result on the main thread.
 */
public class TaskRunner implements Runnable {
  /** Told when a task's download has ended (its status says whether it failed), so the next may start. */
  public interface Listener {
    void onDownloadSuccess(Task task);
  }

  private final ExecutorService executor;
  private final Dispatcher dispatcher;
  private final Task task;
  private final Listener listener;
  private Future<?> future;

  public TaskRunner(ExecutorService executor, Dispatcher dispatcher, Task task, DownloadConfig config, Listener listener) {
    this.executor = executor;
    this.dispatcher = dispatcher;
    this.task = task;
    this.listener = listener;
  }

  public void start() {
    future = executor.submit(this);
  }

  /** Stops the download: a queued run never starts, a running one is interrupted (its next read fails). */
  public void cancel() {
    future.cancel(true);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void run() {
    ResultObserver<Object> target = HttpManager.onMainThread((ResultObserver<Object>) task.getDownload().getCallback());
    // ApiClient's calls are asynchronous: the runner holds its place until the download has ended.
    CountDownLatch ended = new CountDownLatch(1);
    HttpManager.run(task.getRequest(), task.getDownload(), new ResultObserver<Object>() {
      @Override public void onSubscribe() { target.onSubscribe(); }
      @Override public void onNext(Object t) { task.setStatus(Task.DONE); target.onNext(t); }
      @Override public void onError(Throwable e) { task.setStatus(Task.FAILED); target.onError(e); ended.countDown(); }
      @Override public void onComplete() { target.onComplete(); ended.countDown(); }
      @Override public void onProgress(int progress) { target.onProgress(progress); }
    }, Schedulers.trampoline());
    try {
      ended.await();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    dispatcher.dispatch(task);
    listener.onDownloadSuccess(task);
  }
}
