// Stand-in for the crash reporter's report coordinator: crash reports kept as files, sent through a sender.
package crash;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import tasks.Task;

public class ReportCoordinator {
  public final File folder;
  /** Receives the text of each report sent. */
  public final Consumer<String> sender;

  public ReportCoordinator(File folder, Consumer<String> sender) {
    this.folder = folder;
    this.sender = sender;
  }

  /** Stores a fatal report named after its time. */
  public File writeFatal(long timeMillis, Throwable error, Thread thread) throws IOException {
    StringWriter text = new StringWriter();
    text.write("fatal " + timeMillis + " thread " + thread.getName() + "\n");
    error.printStackTrace(new PrintWriter(text, true));
    folder.mkdirs();
    File report = new File(folder, timeMillis + ".crash");
    Files.write(report.toPath(), text.toString().getBytes());
    return report;
  }

  public Task sendReports(Worker worker, String skipPrefix) {
    return send(worker.executor, skipPrefix, new Task());
  }

  /**
   * On executor, sends every stored report (but those whose name starts with skipPrefix, when
   * given) and deletes each one sent; done completes with the number sent.
   */
  protected <T extends Task> T send(Executor executor, String skipPrefix, T done) {
    executor.execute(() -> {
      try {
        File[] reports = folder.listFiles();
        int sent = 0;
        if (reports != null) {
          Arrays.sort(reports);
          for (File report : reports) {
            if (skipPrefix != null && report.getName().startsWith(skipPrefix)) continue;
            sender.accept(new String(Files.readAllBytes(report.toPath())));
            report.delete();
            sent++;
          }
        }
        done.trySetResult(sent);
      } catch (Exception e) {
        done.trySetException(e);
      }
    });
    return done;
  }
}
