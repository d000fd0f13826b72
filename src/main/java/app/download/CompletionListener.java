/*
 * A single no-argument callback that UnzipTask invokes when it finishes.
 */
package app.download;

import java.util.EventListener;

public interface CompletionListener extends EventListener 
{
	void onComplete();
}
