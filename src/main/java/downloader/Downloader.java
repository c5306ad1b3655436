package downloader;

import task.Task;

/** A queue of download tasks. */
public interface Downloader {
  void add(Task task);

  void remove(Task task);

  void onDestroy();
}
