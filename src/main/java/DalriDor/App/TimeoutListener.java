/*
 * Callback that TimeoutTimer invokes when its armed timer finishes.
 */
package DalriDor.App;

public interface TimeoutListener {

    public void onTimeout();
}
