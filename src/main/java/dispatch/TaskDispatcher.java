package dispatch;

import logging.Log;
import store.Store;
import task.Task;

/** Reports each status change of a task, with the number of tasks the queue still holds. */
public class TaskDispatcher implements Dispatcher {
  private final Store store;

  public TaskDispatcher(Store store) {
    this.store = store;
  }

  @Override
  public void dispatch(Task task) {
    Log.d("Download", "task " + task.getId() + " status " + task.getStatus() + ", queued " + store.getTasks().size());
  }
}
