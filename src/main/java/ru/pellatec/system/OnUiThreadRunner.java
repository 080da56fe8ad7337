/*
 * Notifies the UI of data changes and runs tasks on its thread.
 */
package ru.pellatec.system;

public interface OnUiThreadRunner {
	void notifyUiDataChanged();

	void runOnUiThread(Runnable runnable);
}
