/*
 * Fetches the device advertising id on a background thread, encrypts it and hands it to a
 * callback. fetchAdId wraps the caller's callback in EncryptingCallback and starts AdIdTask. The
 * task checks that the Play services client class is present, creates GoogleAdIdProvider by
 * reflection and reads the id. It then always invokes the callback, passing null if any step
 * failed or ad tracking is limited.
 */
package com.ads.core;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AdIdUtils {

	/**
	 * Returns null for null input or on any failure; otherwise it returns the ciphertext as
	 * formatted by ByteEncoder.
	 */
	public static String encrypt(final String advertisingId) {
		String gaid = null;
		try {
			if (advertisingId != null) {
				Logger.debug(advertisingId);

				final String passwordOfAES = "AES_PASSWORD_PLACEHOLDER";
				MessageDigest md = MessageDigest.getInstance("SHA-256");
				md.update(passwordOfAES.getBytes("UTF-8"));
				// A SHA-256 digest is 32 bytes, so the derived key is an AES-256 key.
				byte[] key = md.digest();
				SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
				IvParameterSpec aesIvParameterSpec = new IvParameterSpec("5GUNjveGqIy7x5JW".getBytes("UTF-8"));

				byte[] encrypted = advertisingId.getBytes("UTF-8");

				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, secretKey, aesIvParameterSpec);
				// PKCS5 padding rounds the output up to a multiple of 16 bytes, so a 36-character
				// id becomes 48 bytes.
				encrypted = cipher.doFinal(encrypted);
				gaid = ByteEncoder.encode(encrypted, 16);

				Logger.debug(gaid);
			}

		} catch (final Exception e) {
			gaid = null;
			Logger.error(e);
		}
		return gaid;
	}

	/**
	 * Fetches the advertising id on a background thread and passes it, encrypted, to the callback.<br>
	 * If it fails for any reason, the callback will provide a null id.
	 */
	public static void fetchAdId(final Context context, final IdCallback callback) {
	    new Thread(new AdIdTask(context, new EncryptingCallback(callback))).start();
	}

	/**
	 * Receives the id, or null when it could not be obtained.
	 */
	public interface IdCallback {
		void onIdFetched(final String advertisingId);
	}
	
	/**
	 * Lets the task choose an implementation by class and instantiate it through a no-argument
	 * constructor.
	 */
	private static abstract class AdIdProvider {
		public abstract String getAdId(final Context context);
	}
	
	private static class GoogleAdIdProvider extends AdIdProvider {
		// Public so that it can be looked up with getConstructor().
		public GoogleAdIdProvider() {
			super();
		}

		@Override
		public String getAdId(final Context context) {
		    String id = null;

		    try {
                Logger.debug("AdvertisingIdClient.getAdvertisingIdInfo");
                // This Play services call blocks and must not run on the main thread; AdIdTask
                // runs it on its own thread.
                final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
				// When the user has limited ad tracking, the id stays null.
				if (!info.isLimitAdTrackingEnabled()) {
					id = info.getId();
				}
            } catch (final Exception e) {
                Logger.error(e);                
            }
		    
		    return id;
		}       
	}
	
	private static class AdIdTask implements Runnable {
		
		private final Context context;
		private final IdCallback callback;
		
		public AdIdTask(final Context context, final IdCallback callback) {
			this.context = context;
			this.callback = callback;
		}
		
		/**
		 * Reports whether the named class can be loaded, logging a warning when it cannot.
		 */
		private static boolean isClassAvailable(final String className) {
            boolean result = false;
            try {
                if(Class.forName(className) != null){
                	result = true;
                }
                else{
                	Logger.warn(className + " not found");
                }
            } catch (final ClassNotFoundException e) {
            	Logger.warn(className + " not found");
            }
            return result;
        }

		
		@Override
		public void run(){
			String advertisingId = null;
			
			try {
			    Class<? extends AdIdProvider> provider = null;
			    
			    // Without the Play services class, provider stays null and the id remains null.
			    if (isClassAvailable("com.google.android.gms.ads.identifier.AdvertisingIdClient")){
		    		provider = GoogleAdIdProvider.class;
				}

			    if (provider != null) {
			        // Reflection builds the provider through its public no-argument constructor.
			        advertisingId = provider.getConstructor().newInstance().getAdId(context);
			    }
			    
			} catch (final Exception e) {
				Logger.error(e);
			}
			
			// A separate try ensures the callback runs even after a failed fetch, and keeps its
			// exceptions from escaping the thread.
			try {
				callback.onIdFetched(advertisingId);
			} catch (final Exception e) {
				Logger.error(e);
			}
		}
		
	}
	
}
