/*
 * Checks that ProviderRegistry looks up providers by a pair of classes, and that
 * LoadProviderWrapper lets each copy override the source decoder. Provider's source decoder and
 * encoder are distinct objects, so assertSame can tell which provider a lookup returned.
 */
package app.imageload;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;

import codec.DataDecoder;
import codec.DataEncoder;
import codec.ResultEncoder;
import model.DataLoader;
import org.junit.Test;
import transcode.ResultTranscoder;

public class ProviderRegistryTest {

    /**
     * Only the source decoder and encoder are non-null; the other getters return null.
     */
    static class Provider implements ModelLoadProvider<String, byte[], String, String> {
        final DataDecoder<byte[], String> decoder = new DataDecoder<byte[], String>() { };
        final DataEncoder<byte[]> encoder = new DataEncoder<byte[]>() { };

        public ResultTranscoder<String, String> getTranscoder() { return null; }

        public DataLoader<String, byte[]> getModelLoader() { return null; }

        public DataDecoder<File, String> getCacheDecoder() { return null; }

        public DataDecoder<byte[], String> getSourceDecoder() { return decoder; }

        public DataEncoder<byte[]> getSourceEncoder() { return encoder; }

        public ResultEncoder<String> getEncoder() { return null; }
    }

    @Test
    public void registeredPairIsFoundAndOthersGetTheEmptyProvider() {
        ProviderRegistry registry = new ProviderRegistry();
        Provider provider = new Provider();
        registry.register(byte[].class, String.class, provider);

        assertSame(provider, registry.get(byte[].class, String.class));
        // The reversed pair was never registered, so the registry returns the shared empty
        // provider, whose source decoder is null.
        CodecProvider<String, byte[]> other = registry.get(String.class, byte[].class);
        assertSame(EmptyLoadProvider.empty(), other);
        assertNull(other.getSourceDecoder());
    }

    @Test
    public void wrapperOverridesOnlyItsOwnCopy() {
        Provider provider = new Provider();
        LoadProviderWrapper<String, byte[], String, String> wrapper = new LoadProviderWrapper<>(provider);
        // The clone is a separate wrapper, so setting a decoder on copy leaves wrapper still
        // delegating to provider.
        LoadProviderWrapper<String, byte[], String, String> copy = wrapper.clone();
        DataDecoder<byte[], String> own = new DataDecoder<byte[], String>() { };
        copy.setSourceDecoder(own);

        assertSame(own, copy.getSourceDecoder());
        assertSame(provider.decoder, wrapper.getSourceDecoder());
        // Setting null removes the override, and the copy falls back to the wrapped provider's
        // decoder.
        copy.setSourceDecoder(null);
        assertSame(provider.decoder, copy.getSourceDecoder());
    }
}
