/*
 * Two call phases that CallStateHandler reports to a CallStateListener.
 */
package DalriDor.App;

public enum CallState {
    BEGINS,
    ENDS
}
