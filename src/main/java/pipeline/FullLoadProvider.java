package pipeline;

import model.ModelLoader;
import transcode.Transcoder;

/**
 * A provider of infrastructure classes
 *
 */
public interface FullLoadProvider<A, T, Z, R> extends LoadProviders<T, Z> {
	/**
	 * Adds the transcoder and model loader on top of the codec getters.
	 */
	Transcoder<Z, R> getTranscoder();

	ModelLoader<A, T> getModelLoader();
}
