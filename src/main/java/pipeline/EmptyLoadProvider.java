package pipeline;

import codec.Decoder;
import codec.ResultEncoder;
import codec.SourceEncoder;

import java.io.File;

/**
 * A provider whose methods all return null.
 *
 * @param <T> The type of the source data.
 * @param <Z> The type of resource that the pipeline will load.
 */
public class EmptyLoadProvider<T, Z> implements LoadProviders<T, Z> {
    /**
     * One stateless instance serves every type pair; the unchecked cast in empty() holds because
     * every method only returns null.
     */
    private static final LoadProviders<?, ?> EMPTY = new EmptyLoadProvider<>();

    @SuppressWarnings("unchecked")
    public static <T, Z> LoadProviders<T, Z> empty() {
        return (LoadProviders<T, Z>) EMPTY;
    }

    @Override
    public Decoder<File, Z> getFileDecoder() {
        return null;
    }

    @Override
    public SourceEncoder<T> getSourceEncoder() {
        return null;
    }

    @Override
    public ResultEncoder<Z> getEncoder() {
        return null;
    }

    @Override
    public Decoder<T, Z> getSourceDecoder() {
        return null;
    }
}
