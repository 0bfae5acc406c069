// Stand-in for a progress bar listener (host platform API); the name has three s as callers write it.
package kd.bos.form.control.events;

public interface ProgresssListener {
    void onProgress(ProgressEvent evt);
}
