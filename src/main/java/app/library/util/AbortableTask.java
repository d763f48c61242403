/*
 * Runs doWork only if the volatile abort flag is clear when run starts; abort sets the flag and
 * resume clears it.
 */
package app.library.util;

public abstract class AbortableTask implements ControllableTask {

  public volatile boolean abort;

  public boolean isAborted() {
    return abort;
  }

  @Override
  public void abort() {
    abort = true;
  }

  @Override
  public void resume() {
    abort = false;
  }

  public abstract void doWork();

  @Override
  public void run() {
    if(isAborted()) return;
    doWork();
  }
}
