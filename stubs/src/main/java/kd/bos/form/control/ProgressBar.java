// Stand-in for a progress bar (host platform API): once started the client polls onProgress.
package kd.bos.form.control;

import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {
    private int percent;
    private boolean started;

    public void addProgressListener(ProgresssListener listener) { on("progress").add(listener); }

    public void setPercent(int percent) {
        this.percent = percent;
        log(percent + "%");
    }

    public int getPercent() { return percent; }

    public void start() {
        started = true;
        log("started");
    }

    public void stop() {
        started = false;
        log("stopped");
    }

    public boolean isStarted() { return started; }
}
