// Stand-in for bundled library adapters: as a Continuation (kind 19) it runs a crash-worker job (a Callable returning
// a Task); as a Transformer (kind 0) it encodes a SessionEvent as JSON bytes.
package adapters;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import app.event.Transformer;

import tasks.Continuation;
import tasks.Task;

public final class ResponseParserAdapter implements Continuation, Transformer {
  public final Object target;

  public ResponseParserAdapter(int kind, Object target) {
    this.target = target;
  }

  @Override
  public Task then(Task previous) throws Exception {
    return (Task) ((Callable<?>) target).call();
  }

  @Override
  public Object apply(Object value) {
    return ((SessionEvent) value).toJson().getBytes(StandardCharsets.UTF_8);
  }
}
