package store;

import android.content.Context;
import config.DownloadConfig;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import task.Task;

/**
 * Keeps the tasks in memory for the life of the process. The list is safe to change while the
 * queue walks it (runners finish on worker threads).
 */
public class DefaultStore implements Store {
  private final List<Task> tasks = new CopyOnWriteArrayList<>();

  public DefaultStore(Context context, DownloadConfig config) {}

  @Override
  public List<Task> getTasks() {
    return tasks;
  }

  /** Nothing outlives the process, so there is nothing to read back. */
  @Override
  public void load() {}

  @Override
  public void delete(Task task) {
    tasks.remove(task);
  }
}
