package download;

import android.content.Context;

import config.DownloadConfig;

import dispatch.Dispatcher;
import dispatch.TaskDispatcher;
import dispatch.TaskRunner;

import store.DefaultStore;
import store.Store;

import task.Task;

import downloader.Downloader;

import request.DownloadTask;
import request.RequestModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理类
 */
public final class DownloadManager implements Downloader, TaskRunner.Listener {

    public static DownloadManager instance;

    public final Context context;
    public final ExecutorService executor;
    public final DownloadConfig config;
    public final Store store;
    public final Dispatcher dispatcher;
    public final List<Task> tasks;
    public final ConcurrentHashMap<Integer, TaskRunner> running;

    /**
     * The context and config from the first call win; later arguments are ignored.
     */
    public synchronized static Downloader getInstance(Context context, DownloadConfig config) {
        if (instance == null) {
            instance = new DownloadManager(context, config);
        }
        return instance;
    }

    /**
     * Queues the download of {@code request} as a task of the shared queue; the task's callback
     * hears the result on the main thread.
     */
    public static void enqueue(RequestModel request, DownloadTask<?> task, DownloadType type) {
        getInstance(null, null).add(new Task(request, task));
    }

    public DownloadManager(Context context, DownloadConfig config) {
        this.context = context;
        this.config = config == null ? new DownloadConfig() : config;
        this.store = this.config.getStore() == null ? new DefaultStore(context, this.config) : this.config.getStore();
        // A null list from the store is replaced by an empty one, so tasks is never null.
        this.tasks = this.store.getTasks() == null ? new ArrayList<Task>() : this.store.getTasks();
        this.running = new ConcurrentHashMap<>();
        this.store.load();
        // Pool size equals threadCount, the same limit startTask applies to running.
        this.executor = Executors.newFixedThreadPool(this.config.getThreadCount());
        this.dispatcher = new TaskDispatcher(this.store);
    }

    @Override
    public void add(Task task) {
        tasks.add(task);
        startTask(task);
    }

    @Override
    public void remove(Task task) {
        task.setStatus(7);
        TaskRunner runner = running.remove(task.getId());
        tasks.remove(task);
        store.delete(task);
        dispatcher.dispatch(task);
        // A running task's download is stopped and its slot goes to the next waiting task.
        if (runner != null) {
            runner.cancel();
            startNextWaiting();
        }
    }

    @Override
    public void onDestroy(){
        // No waiting task is started once the pool is gone; a later getInstance builds a new queue.
        tasks.clear();
        executor.shutdownNow();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onDownloadSuccess(Task task) {
        // The slot is freed before the next waiting task starts, so the capacity check in
        // startTask can pass.
        running.remove(task.getId());
        tasks.remove(task);
        startNextWaiting();
    }

    /**
     * 接着下载任务
     */
    public final void startNextWaiting() {
        // Starts only the first waiting task in list order, one per finished or removed download.
        for (Task currTask : tasks) {
            // 3: 等待中
            if (currTask.getStatus() == 3) {
                startTask(currTask);
                break;
            }
        }
    }

    public final void startTask(Task task) {
        // Capacity is the number of entries in running. A task beyond it is still dispatched, so
        // its waiting status reaches the dispatcher.
        if (running.size() >= config.getThreadCount()) {
            // 线程已满，进入等待状态
            task.setStatus(3);
            dispatcher.dispatch(task);
        } else {
            TaskRunner taskRunner = new TaskRunner(executor, dispatcher, task, config, this);
            // Registered in running before start(), so later capacity checks count it.
            running.put(task.getId(), taskRunner);
            // 1: 开始下载
            task.setStatus(1);
            dispatcher.dispatch(task);
            taskRunner.start();
        }
    }

}
