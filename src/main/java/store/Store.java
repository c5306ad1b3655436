package store;

import java.util.List;
import task.Task;

/** Holds the tasks of a download queue. */
public interface Store {
  List<Task> getTasks();

  void load();

  void delete(Task task);
}
