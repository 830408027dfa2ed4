/*
 * Layers per-instance overrides on a parent FullLoadProvider. Each getter returns the override
 * when set and otherwise asks the parent. Only the source decoder and source encoder have setters.
 * The file decoder, encoder and transcoder fields stay null, so those getters always defer. clone
 * makes a copy whose overrides can change without affecting the original.
 */
package pipeline;

import codec.Decoder;
import codec.ResultEncoder;
import codec.SourceEncoder;
import model.ModelLoader;
import transcode.Transcoder;

import java.io.File;

/**
 * 在 {@link FullLoadProvider} 中包装可选的附加 provider
 */
public class LoadProviderWrapper<A, T, Z, R> implements FullLoadProvider<A, T, Z, R>, Cloneable {

    private final FullLoadProvider<A, T, Z, R> parent;
	private Decoder<T, Z> sourceDecoder;
	private Decoder<File, Z> fileDecoder;
	private ResultEncoder<Z> encoder;
	private SourceEncoder<T> sourceEncoder;
	private Transcoder<Z, R> transcoder;

	public LoadProviderWrapper(FullLoadProvider<A, T, Z, R> parent) {
		this.parent = parent;
	}

	@Override
	public Decoder<File, Z> getFileDecoder() {
		return fileDecoder != null ? fileDecoder : parent.getFileDecoder();
	}

	@Override
	public SourceEncoder<T> getSourceEncoder() {
		return sourceEncoder != null ? sourceEncoder : parent.getSourceEncoder();
	}

	@Override
	public Transcoder<Z, R> getTranscoder() {
		return transcoder != null ? transcoder : parent.getTranscoder();
	}

	@Override
	public ModelLoader<A, T> getModelLoader() {
		// The model loader has no override and always comes from the parent.
		return parent.getModelLoader();
	}

	@Override
	public ResultEncoder<Z> getEncoder() {
		return encoder != null ? encoder : parent.getEncoder();
	}

	@Override
	public Decoder<T, Z> getSourceDecoder() {
		return sourceDecoder != null ? sourceDecoder : parent.getSourceDecoder();
	}

	@Override
	public LoadProviderWrapper<A, T, Z, R> clone() {
		try {
			// Object.clone copies fields shallowly, so the copy shares the parent and any override
			// instances.
			return (LoadProviderWrapper<A, T, Z, R>) super.clone();
		} catch (CloneNotSupportedException e) {

			// Unreachable because the class implements Cloneable; it is wrapped unchecked so clone
			// declares no checked exception.
			throw new RuntimeException(e);
		}
	}

	public void setSourceDecoder(Decoder<T, Z> sourceDecoder) {
		this.sourceDecoder = sourceDecoder;
	}

	public void setSourceEncoder(SourceEncoder<T> sourceEncoder) {
		this.sourceEncoder = sourceEncoder;
	}
}
