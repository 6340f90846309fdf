/*
 * Provides a TLS socket factory whose context trusts the platform's default CA set plus the
 * certificates in one supplied KeyStore. The constructor wraps that store in an
 * AdditionalKeyStoresTrustManager, which collects X509 trust managers from the default factory
 * first and then one factory per extra store. A server chain is accepted as soon as any collected
 * manager accepts it. Every cipher-suite and socket-creation override just forwards to the
 * initialised context's own socket factory.
 */
package com.selnenia.kace.common.network.ssl;

import android.util.Base64;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AdditionalKeyStoresSSLSocketFactory extends SSLSocketFactory {
	/**
	 * Field initialisers run before the constructor body, so the context exists when the
	 * constructor calls init on it; an unavailable "TLS" algorithm surfaces as the constructor's
	 * NoSuchAlgorithmException.
	 */
	protected SSLContext mSslContext = SSLContext.getInstance("TLS");

	public AdditionalKeyStoresSSLSocketFactory(KeyStore keyStore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException 
    {
		// Null key managers mean no client certificate is offered, and a null SecureRandom leaves
		// the provider's default source in use.
		mSslContext.init(null, 
				        new TrustManager[] { new AdditionalKeyStoresTrustManager(keyStore) }, 
				        null);
    }

	@Override
	public String[] getDefaultCipherSuites() 
	{
		// The factory is looked up from the context on each call rather than cached, so every
		// override reflects the single init done in the constructor.
		return mSslContext.getSocketFactory().getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() 
	{
		return mSslContext.getSocketFactory().getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, 
			                   String host, 
			                   int port, 
			                   boolean autoClose) 
					               throws IOException 
	{
		return mSslContext.getSocketFactory().createSocket(s, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException 
	{
		return mSslContext.getSocketFactory().createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) 
			throws IOException 
	{
		return mSslContext.getSocketFactory().createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException 
	{
		return mSslContext.getSocketFactory().createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, 
                               int localPort) throws IOException 
	{
		return mSslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
	}

	@Override
	public Socket createSocket() throws IOException 
	{
		return mSslContext.getSocketFactory().createSocket();
	}
	
    public static class AdditionalKeyStoresTrustManager implements X509TrustManager 
    {

        protected List<X509TrustManager> mX509TrustManagers = new ArrayList<X509TrustManager>();


        /**
         * The default-CA manager is added before any extra store's managers, so index 0 is the
         * platform manager and extra stores follow in argument order.
         */
        protected AdditionalKeyStoresTrustManager(KeyStore... additionalkeyStores) throws UnrecoverableKeyException
        {
            final List<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();

            try 
            {
            	// Use the default CA bundle
                final TrustManagerFactory original = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initialising with a null KeyStore makes the factory load the system's default
                // trust anchors.
                original.init((KeyStore) null);
                factories.add(original);

                for( KeyStore keyStore : additionalkeyStores)
                {
                    final TrustManagerFactory additionalCerts = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    additionalCerts.init(keyStore);
                    factories.add(additionalCerts);
                }

            }
            catch (Exception e) 
            {}

            // Iterate over the returned trustmanagers, and hold on
            // to any that are X509TrustManagers
            for (TrustManagerFactory tmf : factories)
                for (TrustManager tm : tmf.getTrustManagers())
                    if (tm instanceof X509TrustManager)
                        mX509TrustManagers.add( (X509TrustManager)tm );

            // Reached when no X509TrustManager was collected, for example when getInstance failed
            // before any factory was added; the non-empty list is what the get(0) and loops below
            // rely on.
            if( mX509TrustManagers.size()==0 )
                throw new UnrecoverableKeyException("Couldn't find any X509TrustManagers");

        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            // Client checks always go to the first keystore
            mX509TrustManagers.get(0).checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            // Keeps only the first rejection, so when every manager rejects, the reported reason
            // comes from the default-CA manager.
            CertificateException lastException = null;

            for (X509TrustManager tm : mX509TrustManagers) 
            {
                try 
                {
                    tm.checkServerTrusted(chain, authType);
                    // The first manager that accepts ends the check; the remaining managers are
                    // not consulted.
                    return;  // sweet!
                }
                catch (CertificateException e) 
                {
                    if( lastException==null ) 
                        lastException = e;
                }
            }
            
            // The else branch applies only when no manager was tried; it puts the leaf
            // certificate's DER bytes, Base64-encoded without line wraps, in the message.
            if( null != lastException ) 
                throw lastException;
            else
                throw new CertificateException( Base64.encodeToString(chain[0].getEncoded(), Base64.NO_WRAP) );
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            // Issuers from all managers are concatenated in list order; duplicates are kept.
            List<X509Certificate> certificates = new ArrayList<X509Certificate>();

            for (X509TrustManager tm : mX509TrustManagers)
            	certificates.addAll(Arrays.asList(tm.getAcceptedIssuers()));

            return certificates.toArray( new X509Certificate[certificates.size()] );
        }
    }
}
