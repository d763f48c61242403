package app.core.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Deletes files and directory trees in the background. add() only queues a path; flush() moves
 * every queued path aside at once (so its name is free for new content) and hands them to the
 * executor, which deletes them in order.
 */
public class FileCleanup {
    private final ExecutorService executor;
    private final List<File> pending = new ArrayList<>();

    public FileCleanup(ExecutorService executor) {
        this.executor = executor;
    }

    public synchronized void add(File file) {
        if (file != null) {
            pending.add(file);
        }
    }

    public synchronized void flush() {
        final List<File> files = new ArrayList<>();
        for (File file : pending) {
            if (!file.exists()) {
                continue;
            }
            File aside = new File(file.getParentFile(), file.getName() + ".deleted-" + System.nanoTime());
            files.add(file.renameTo(aside) ? aside : file);
        }
        pending.clear();
        if (files.isEmpty()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (File file : files) {
                    deleteTree(file);
                }
            }
        });
    }

    private static void deleteTree(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
