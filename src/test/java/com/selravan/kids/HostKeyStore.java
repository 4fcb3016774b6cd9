/*
 * Registers a JCA provider named "AndroidKeyStore" with two services, a KeyStore and an AES
 * KeyGenerator, which share the static KEYS map. The generator takes its alias from the
 * KeyGenParameterSpec given at init and puts a fresh random key under it; the store reads, lists
 * and deletes entries of that map. install() must run before the app asks for either service, and
 * it clears the map, so no key outlives one install. Only the generator adds entries: the store's
 * methods that would write throw UnsupportedOperationException.
 */
package com.selravan.kids;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The phone's key store ("AndroidKeyStore"), which Robolectric does not have: its AES key generator
 * keeps each key under the alias that the KeyGenParameterSpec names, and the key store hands the key
 * back by that alias. The keys stay in memory; StandInRule.TestApp installs an empty one for each test,
 * as a new phone has.
 */
public final class HostKeyStore extends Provider {
    /**
     * Serves both as the provider name and as the KeyStore type, so KeyStore.getInstance with this
     * name resolves to Store.
     */
    private static final String NAME = "AndroidKeyStore";
    /**
     * Static because the JCA creates Generator and Store instances separately by class name, and
     * they must see the same keys; the concurrent map keeps access from different threads
     * consistent.
     */
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    /**
     * The constructor taking a double version is deprecated in current JDKs, hence the
     * suppression.
     */
    @SuppressWarnings("deprecation")
    private HostKeyStore() {
        super(NAME, 1.0, "the phone's key store");
        // The JCA instantiates these classes reflectively by name, so both must stay public static
        // with a public no-argument constructor.
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    public static void install() {
        // Security.addProvider adds nothing when a provider of that name is already registered, so
        // the earlier one is removed first.
        Security.removeProvider(NAME);
        KEYS.clear();
        Security.addProvider(new HostKeyStore());
    }

    public static final class Generator extends KeyGeneratorSpi {
        /**
         * Set only by engineInit with a spec; generating before that leaves it null and
         * ConcurrentHashMap.put throws NullPointerException.
         */
        private String alias;
        private final SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // A spec of any other type fails here with ClassCastException.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(SecureRandom random) {
            // KeyGenerator.init without a spec lands here, as does the sized init below.
            throw new IllegalStateException("the key store makes a key for a KeyGenParameterSpec only");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            engineInit(random);
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // 32 random bytes make a 256-bit AES key; generating again under the same alias
            // replaces the earlier key.
            byte[] bytes = new byte[32];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(alias, key);
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored; an unknown alias gives null.
            return KEYS.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every entry is a secret key, so this answers the same as engineContainsAlias.
            return KEYS.containsKey(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        /**
         * Nothing to read: the keys already live in KEYS, so KeyStore.load succeeds and leaves
         * them as they are.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            // The store holds no certificates, so each certificate query answers null or false.
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }
    }
}
