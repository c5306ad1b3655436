package task;

import java.util.concurrent.atomic.AtomicInteger;
import request.DownloadTask;
import request.RequestModel;

/** One download of the queue: the request, what to do with it, and its status. */
public class Task {
  /** Status codes: DownloadManager sets 1 (started), 3 (waiting) and 7 (removed); TaskRunner 5 and 6. */
  public static final int DONE = 5;
  public static final int FAILED = 6;

  private static final AtomicInteger ids = new AtomicInteger();

  private final int id = ids.incrementAndGet();
  private final RequestModel request;
  private final DownloadTask<?> download;
  private volatile int status;

  public Task(RequestModel request, DownloadTask<?> download) {
    this.request = request;
    this.download = download;
  }

  public Integer getId() {
    return id;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public RequestModel getRequest() {
    return request;
  }

  public DownloadTask<?> getDownload() {
    return download;
  }
}
