/*
 * Callback contract for CallState changes as CallStateHandler delivers them.
 */
package DalriDor.App;

public interface CallStateListener {

    public void onCallStateChanged(CallState state);
}
