/*
 * Callback with one method that receives a message string.
 */
package se.selrebex.app;

public interface Listener {
  public void onListener(String message);
}
