// Stand-in for the action Volley runs after delivering a response.
package app.tasks;

public interface PendingAction extends Runnable {
}
