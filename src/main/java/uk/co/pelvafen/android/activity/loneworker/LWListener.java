/*
 * Callbacks for lone worker changes: stopped, running, update required.
 */
package uk.co.pelvafen.android.activity.loneworker;

public interface LWListener {

    public void onLoneWorkerStopped();
    public void onLoneWorkerRunning();
    public void onLoneWorkerUpdateRequired();
}
