package data;

import java.util.Observable;

/**
 * Progress of a run that works in a thread: whether its progress is shown and whether it can be
 * cancelled, the progress in percent and the cancel request. Observers are notified whenever the
 * progress changes.
 */
public class ProgressProperties extends Observable {

	private boolean showProgress;
	private boolean cancelable;
	private float progress = 0;
	private volatile boolean cancelled = false;

	public ProgressProperties(boolean showProgress, boolean cancelable) {
		this.showProgress = showProgress;
		this.cancelable = cancelable;
	}

	public boolean isShowProgress() {
		return showProgress;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public float getProgress() {
		return progress;
	}

	/**
	 * @param progress Percentage from 0 to 100.
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		setChanged();
		notifyObservers();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		cancelled = true;
	}
}
