/**
 * A callback run by dialogs, menu items and timers.
 */
public interface Action
{
   void run();
}
