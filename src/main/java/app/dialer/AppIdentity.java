package app.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.Ed25519KeyPairGenerator;
import org.bouncycastle.crypto.generators.MLDSAKeyPairGenerator;
import org.bouncycastle.crypto.generators.MLKEMKeyPairGenerator;
import org.bouncycastle.crypto.generators.X25519KeyPairGenerator;
import org.bouncycastle.crypto.params.Ed25519KeyGenerationParameters;
import org.bouncycastle.crypto.params.MLDSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.MLDSAParameters;
import org.bouncycastle.crypto.params.MLKEMKeyGenerationParameters;
import org.bouncycastle.crypto.params.MLKEMParameters;
import org.bouncycastle.crypto.params.X25519KeyGenerationParameters;

import app.crypto.DeviceKeyPair;
import app.crypto.IdentityKeyGenerator;
import app.keys.CallRepository;
import app.util.AppUtils;
import app.dradavan.HostSettings;

import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.util.Collections;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import runtime.AppRuntime;

public final class AppIdentity {
    public static final AppIdentity INSTANCE = new AppIdentity();
    public static final AppIdentity IDENTITY_LOCK = new AppIdentity();

    public static volatile CallRepository identity;
    public static volatile DeviceKeyPair deviceKey;

    public final DeviceKeyPair getDeviceKey(Context context) {
        DeviceKeyPair keyPair = deviceKey;
        if (keyPair != null) {
            return keyPair;
        }
        synchronized (this) {
            DeviceKeyPair cachedKeyPair = deviceKey;
            if (cachedKeyPair != null) {
                return cachedKeyPair;
            }
            Context applicationContext = context.getApplicationContext();
            MasterKey.Builder masterKeyBuilder = new MasterKey.Builder(applicationContext);
            masterKeyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            SharedPreferences securePrefs;
            try {
                MasterKey masterKey = masterKeyBuilder.build();
                securePrefs = EncryptedSharedPreferences.create(applicationContext, "dradavan_device_key", masterKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            } catch (GeneralSecurityException | IOException e) {
                // Passed on unchanged and undeclared, as the key store threw it.
                throw AppIdentity.<RuntimeException>rethrow(e);
            }
            SharedPreferences configPrefs = applicationContext.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE);
            String legacyPublic = configPrefs.getString("device_key_public", null);
            if (legacyPublic != null) {
                String legacyPrivate = configPrefs.getString("device_key_private", null);
                if (legacyPrivate != null && securePrefs.getString("device_key_private", null) == null) {
                    SharedPreferences.Editor editor = securePrefs.edit();
                    editor.putString("device_key_public", legacyPublic);
                    editor.putString("device_key_private", legacyPrivate);
                    editor.commit();
                }
                configPrefs.edit().remove("device_key_public").remove("device_key_private").apply();
            }
            String storedPublic = securePrefs.getString("device_key_public", null);
            String storedPrivate = securePrefs.getString("device_key_private", null);
            if (storedPublic == null || storedPrivate == null) {
                DeviceKeyPair generatedKeyPair = IdentityKeyGenerator.generate();
                SharedPreferences.Editor editor = securePrefs.edit();
                String encodedPublicKey = Base64.encodeToString(generatedKeyPair.publicKey, Base64.DEFAULT);
                editor.putString("device_key_public", encodedPublicKey);
                editor.putString("device_key_private", Base64.encodeToString(generatedKeyPair.privateKey, Base64.DEFAULT));
                editor.apply();
                keyPair = generatedKeyPair;
            } else {
                byte[] publicKey = Base64.decode(storedPublic, Base64.DEFAULT);
                byte[] privateKey = Base64.decode(storedPrivate, Base64.DEFAULT);
                keyPair = new DeviceKeyPair(publicKey, privateKey);
            }
            deviceKey = keyPair;
            return keyPair;
        }
    }

    /** The registered own number, or null if none is stored. */
    public static String getMyNumber(Context context) {
        return context.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getString("my_number", null);
    }

    /** Base URL of the signaling server, on port 8090. */
    public static String getServerUrl(Context context) {
        return "https://" + getServerHost(context) + ":" + HostSettings.serverPort;
    }

    public static String getServerHost(Context context) {
        String host = context.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getString("server_host", "signaling.example");
        return host == null ? "signaling.example" : host;
    }

    public static CallRepository loadOrCreateIdentity(Context context) throws IOException, GeneralSecurityException {
        File file = new File(context.getFilesDir(), "dradavan_identity.bin");
        MasterKey.Builder masterKeyBuilder = new MasterKey.Builder(context);
        masterKeyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
        MasterKey masterKey = masterKeyBuilder.build();
        Context applicationContext = context.getApplicationContext();
        EncryptedFile encryptedFile = new EncryptedFile.Builder(applicationContext, file, masterKey,
                EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build();
        if (!file.exists()) {
            SecureRandom secureRandom = new SecureRandom();
            Ed25519KeyPairGenerator ed25519KeyPairGenerator = new Ed25519KeyPairGenerator();
            ed25519KeyPairGenerator.init(new Ed25519KeyGenerationParameters(secureRandom));
            AsymmetricCipherKeyPair ed25519KeyPair = ed25519KeyPairGenerator.generateKeyPair();
            MLDSAKeyPairGenerator mlDsaKeyPairGenerator = new MLDSAKeyPairGenerator();
            mlDsaKeyPairGenerator.init(new MLDSAKeyGenerationParameters(secureRandom, MLDSAParameters.ml_dsa_65));
            AsymmetricCipherKeyPair mlDsaKeyPair = mlDsaKeyPairGenerator.generateKeyPair();
            X25519KeyPairGenerator x25519KeyPairGenerator = new X25519KeyPairGenerator();
            x25519KeyPairGenerator.init(new X25519KeyGenerationParameters(secureRandom));
            AsymmetricCipherKeyPair x25519KeyPair = x25519KeyPairGenerator.generateKeyPair();
            MLKEMKeyPairGenerator mlKemKeyPairGenerator = new MLKEMKeyPairGenerator();
            mlKemKeyPairGenerator.init(new MLKEMKeyGenerationParameters(secureRandom, MLKEMParameters.ml_kem_768));
            AsymmetricCipherKeyPair mlKemKeyPair = mlKemKeyPairGenerator.generateKeyPair();
            CallRepository callRepository = new CallRepository(ed25519KeyPair, mlDsaKeyPair, x25519KeyPair, mlKemKeyPair);
            if (file.exists()) {
                throw new IOException("output file already exists, please use a new file: " + file.getName());
            }
            FileOutputStream encryptedFileOutput = encryptedFile.openFileOutput();
            try {
                encryptedFileOutput.write(callRepository.serialize());
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    CloseableKt.closeFinally(encryptedFileOutput, error);
                }
            }
            CloseableKt.closeFinally(encryptedFileOutput, null);
            return callRepository;
        }
        if (!file.exists()) {
            throw new FileNotFoundException("file doesn't exist: " + file.getName());
        }
        FileInputStream encryptedFileInput = encryptedFile.openFileInput();
        CallRepository storedRepository;
        try {
            int capacity = Math.max(8192, encryptedFileInput.available());
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(capacity);
            byte[] buffer = new byte[8192];
            while (true) {
                int read = encryptedFileInput.read(buffer);
                if (read < 0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            storedRepository = AppUtils.readKeyPairs(byteArray);
        } catch (Throwable error) {
            try {
                throw error;
            } finally {
                CloseableKt.closeFinally(encryptedFileInput, error);
            }
        }
        CloseableKt.closeFinally(encryptedFileInput, null);
        return storedRepository;
    }

    public static void registerPush(Context context, String phoneNumber, String pushEndpoint, Function2 callback) {
        String myName = context.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getString("my_name", null);
        AppRuntime.runAsync("acme-register", new RegistrationTask(context, callback, phoneNumber, pushEndpoint, myName));
    }

    public static LinkedHashMap getRegistrations(Context context) {
        Set emptySet = Collections.emptySet();
        Set<String> stringSet = context.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getStringSet("push_distributor_registrations", emptySet);
        if (stringSet == null) {
            stringSet = emptySet;
        }
        int mapCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(stringSet, 10));
        if (mapCapacity < 16) {
            mapCapacity = 16;
        }
        LinkedHashMap registrations = new LinkedHashMap(mapCapacity);
        Iterator<String> it = stringSet.iterator();
        while (it.hasNext()) {
            String entry = it.next();
            registrations.put(StringsKt.substringBefore(entry, "\u0001", entry), StringsKt.substringAfter(entry, "\u0001", entry));
        }
        return registrations;
    }

    public static byte[] fixedKeyBytes() {
        String string = "3gcgV9yrS/2ReAUiLNSUz2KDOmvVIKtzwrVqvj7kxd8=";
        if (StringsKt.isBlank("3gcgV9yrS/2ReAUiLNSUz2KDOmvVIKtzwrVqvj7kxd8=")) {
            string = null;
        }
        if (string != null) {
            return Base64.decode(string, Base64.DEFAULT);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
