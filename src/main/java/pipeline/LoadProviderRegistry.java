/*
 * Maps a pair of data class and resource class to its registered LoadProviders. Unknown pairs get
 * the shared empty provider, whose getters all return null.
 */
package pipeline;

import util.ClassPairKey;

import java.util.HashMap;
import java.util.Map;

public class LoadProviderRegistry {

	private static final ClassPairKey keyHolder = new ClassPairKey();
	private final Map<ClassPairKey, LoadProviders<?, ?>> providers = new HashMap<ClassPairKey, LoadProviders<?, ?>>();

	@SuppressWarnings("unchecked")
	public <T, Z> LoadProviders<T, Z> getLoadProvider(Class<T> dataClass, Class<Z> resourceClass) {
		final ClassPairKey key;
		LoadProviders<T, Z> result;
		// One static key is reused for lookups to avoid an allocation per call. The lock stops
		// concurrent lookups from overwriting it midway. register needs a fresh key because the
		// map keeps it.
		synchronized (keyHolder) {
			key = keyHolder;
			key.set(dataClass, resourceClass);
			result = (LoadProviders<T, Z>) providers.get(key);
		}

		return result != null ? result : (LoadProviders<T, Z>) EmptyLoadProvider.<T, Z>empty();
	}

	public <T, Z> void register(Class<T> dataClass, Class<Z> resourceClass, LoadProviders<T, Z> provider) {
		providers.put(new ClassPairKey(dataClass, resourceClass), provider);
	}
}
