package pipeline;

import codec.Decoder;
import codec.ResultEncoder;
import codec.SourceEncoder;

import java.io.File;

/**
 *
 * Allows building or retrieving additional infrastructure classes that might be required to perform various specific
 * parts of loads.
 *
 * @param <T> The type of the source data.
 * @param <Z> The type of resource that the pipeline will load.
 */
public interface LoadProviders<T, Z> {
    /**
     * Each getter may return null when no component of that kind exists, as the empty provider
     * does.
     */
    Decoder<File, Z> getFileDecoder();

    SourceEncoder<T> getSourceEncoder();

    ResultEncoder<Z> getEncoder();

    Decoder<T, Z> getSourceDecoder();
}
