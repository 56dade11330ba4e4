/*
 * Reports how a load ended: success, or failure with text describing it.
 */
package app.reader2;

public interface LoadCallback {
	void onSuccess();

	void onFailure(String describe);
}
