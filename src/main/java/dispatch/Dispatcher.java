package dispatch;

import task.Task;

/** Hands on a task's status change. */
public interface Dispatcher {
  void dispatch(Task task);
}
