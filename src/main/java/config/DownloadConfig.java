package config;

import store.Store;

/** Settings of the download queue: how many tasks run at once, and where tasks are kept. */
public class DownloadConfig {
  private int threadCount = 3;
  private Store store;

  public int getThreadCount() {
    return threadCount;
  }

  public void setThreadCount(int threadCount) {
    this.threadCount = threadCount;
  }

  /** Null: the queue keeps its tasks in a DefaultStore. */
  public Store getStore() {
    return store;
  }
}
