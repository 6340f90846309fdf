package com.selnenia.kace.common.network.ssl;

import android.content.Context;
import android.net.http.SslCertificate;
import android.text.format.DateFormat;
import android.util.Base64;

import com.selnenia.kace.common.network.rest.CertificateAcceptedThenExpiredException;
import com.selnenia.kace.k1mobile.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

/**
 * Wrapper class Certificate objects to simplify
 * the workflow for getting and displaying data
 * from certificates.
 */
public class SSLCertificate
{
	// It's a finite number of errors, do any of them exist?
	public enum Error { INVALID_NAME, INVALID_TRUST, INVALID_DATE };
	/**
	 * These values travel through SSLCertificateFragment's arguments and its accept callback.
	 */
	public enum Trust { BAD_CERTIFICATE, BAD_NAME, BAD_DATES };

	private static final String lineSep = System.getProperty("line.separator");

	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    // Our cert
	private Certificate mCertificate = null;

    // Android style is split up into X509 based certs.
    private X509Certificate mX509Certificate = null;
    /**
     * mSslCertificate is set only for X509 certificates. getSummary uses it unchecked, so it needs
     * an X509 certificate.
     */
    private SslCertificate mSslCertificate = null;

	// Our cert's validity range.
	private Date mIssueDate = null;
	/**
	 * Both dates stay null for a non-X509 certificate, and the date checks then treat it as valid.
	 */
	private Date mExpireDate = null;

	/**
	 * Constructor that assigns a Certificate object (aka pile of numbers).
	 * At that time we read the cert constraints so they are availble later.
	 */
	public SSLCertificate(Certificate cert)
	{
		mCertificate = cert;

		if (null != mCertificate && mCertificate instanceof X509Certificate)
        {
            // It's current form is X509.
            mX509Certificate = (X509Certificate)mCertificate;

            // An adapter for quick access to subject and host names.
            mSslCertificate = new SslCertificate(mX509Certificate);

            // Pre adapted verification dates for Android style verification.
            mIssueDate = mSslCertificate.getValidNotBeforeDate();
            mExpireDate = mSslCertificate.getValidNotAfterDate();
        }
	}

	/**
	 * @return True if the item being passed in is valid for the current date, generates exceptions if not.
	 */
	public boolean verifyValidToday() throws CertificateExpiredException, CertificateNotYetValidException
	{
		// A null date counts as unbounded. Failure comes only as an exception, so this never
		// returns false.
		Date today = new Date();
		Date issueDate = getIssueDate();
		Date expireDate = getExpireDate();

		if (issueDate != null && today.before(issueDate))
			throw new CertificateNotYetValidException();
		else if (expireDate != null && today.after(expireDate))
			throw new CertificateExpiredException();

		return true;
	}

	/**
	 * Will check if this certificate is invalid since the user saved it
	 * @param date Date The certificate was accepted.
	 * @return True if the certificate has not expired since it was accepted.
	 * @throws CertificateExpiredException If the certificate expired after it was accepted.
	 */
	public boolean verifyValidSinceDate(Date date) throws CertificateExpiredException, CertificateNotYetValidException
	{
		// Throws only when the certificate is expired now but was not yet expired on the given
		// date, i.e. it expired after acceptance. A certificate already expired when accepted
		// passes.
		if (getIsExpired() && !getWasExpiredOnDate(date))
			throw new CertificateAcceptedThenExpiredException();

		return true;
	}

	/**
	 * @return A pre-adapted date. No point in converting it again.
	 */
	public Date getIssueDate()
	{
		return mIssueDate;
	}

	/**
	 * @return Return the issue date formatted to the locale
	 */
	public String getIssueDateString(Context context)
	{
		return formatCertificateDate(context, mIssueDate);
	}

	/**
	 * @return A pre-adapted date. No point in converting it again.
	 */
	public Date getExpireDate()
	{
		return mExpireDate;
	}

	/**
	 * @return Return the expire date formatted to the locale
	 */
	public String getExpireDateString(Context context)
	{
		return formatCertificateDate(context, mExpireDate);
	}

	/**
	 * @return boolean True if the certificate has expired.
	 */
	public boolean getIsExpired()
	{
		return getWasExpiredOnDate(new Date());
	}

	public boolean getWasExpiredOnDate(Date date)
	{
		// Strictly before: at the exact expiry instant the certificate is not yet expired.
		return mExpireDate != null && mExpireDate.before(date);
	}

	/**
     * @return Returns the subject CN= entry from the subject part of the certificate.
     */
    public String getSubjectName()
    {
        // Gives "" for a non-X509 certificate but null when the subject has no CN.
        return mX509Certificate != null ? getPrincipalField(mX509Certificate.getSubjectDN(), "CN") : "";
    }

    /**
     * Returns a specified entry from the subject or the issuer fields of the certificate.
     * @param name Principal to read the field from.
     * @param field Name of the field to return.
     *
     * @return Returns the specified field or null if it's not there.
     */
    public static String getPrincipalField(Principal name, String field) 
    {
        return (name != null) ? getField(name.getName(), field) : null;
    }

    /**
     * Simple helper to get specific fields from a string that contains comma separated key value pairs.
     * @param source Target string to parse entries from.
     * @param name Name of the field to return.
     *
     * @return Returns the specified field or null if it's not there.
     */
    public static String getField(String source, String name) 
    {
        if (null != source && null != name)
        {
            // Keys are compared exactly as split, so with "O=x, CN=y" the entry " CN" does not
            // match "CN". Values containing ',' or '=' are not returned.
            for (String entry : Arrays.asList(source.split(",")) )
            {
                String[] split = entry.split("=");

                // The first matching entry wins.
                if( split.length==2 && split[0].equalsIgnoreCase(name) )
                    return split[1];
            }
        }

        return null;
    }

    /**
	 * @return A formatted certificate overview.
     */
	public String getSummary(Context context)
	{
		StringBuilder builder = new StringBuilder();

        SslCertificate.DName issuedTo = mSslCertificate.getIssuedTo();

        if (issuedTo != null)
        {
            builder.append(lineSep).append(context.getString(R.string.cert_issued_to)).
                    append(": ").append(lineSep).
                    append("  ").append(context.getString(R.string.cert_common_name)).
                    append(": ").append(issuedTo.getCName()).append(lineSep).
                    append("  ").append(context.getString(R.string.cert_organization)).
                    append(": ").append(issuedTo.getOName()).append(lineSep).
                    append("  ").append(context.getString(R.string.cert_unit)).
                    append(": ").append(issuedTo.getUName()).append(lineSep);
        }

        SslCertificate.DName issuedBy= mSslCertificate.getIssuedBy();

        if (issuedBy != null)
        {
            builder.append(lineSep).append(context.getString(R.string.cert_issued_by)).
                    append(": ").append(lineSep).
                    append("  ").append(context.getString(R.string.cert_common_name)).
                    append(": ").append(issuedBy.getCName()).append(lineSep).
                    append("  ").append(context.getString(R.string.cert_organization)).
                    append(": ").append(issuedBy.getOName()).append(lineSep).
                    append("  ").append(context.getString(R.string.cert_unit)).
                    append(": ").append(issuedBy.getUName()).append(lineSep);
        }

        builder.append(lineSep).append(context.getString(R.string.cert_issued_on)).
                append(": ").append(lineSep).
                append("  ").append(getIssueDateString(context)).append(lineSep).append(lineSep).
                append(context.getString(R.string.cert_expires_on)).
                append(": ").append(lineSep).
                append("  ").append(getExpireDateString(context)).append(lineSep).append(lineSep).
                append(context.getString(R.string.cert_serial_number)).
                append(": ").append(lineSep).
                append("  ").append(getSerialNumber()).append(lineSep).append(lineSep).
                append(context.getString(R.string.cert_sha256_fingerprint)).
                append(": ").append(lineSep).
                append(getDigest("SHA256")).append(lineSep).append(lineSep).
                append(context.getString(R.string.cert_sha1_fingerprint)).
                append(": ").append(lineSep).
                append(getDigest("SHA1")).append(lineSep).append(lineSep).
                append(context.getString(R.string.cert_raw_certificate)).append(": ").append(lineSep).
                append(getHex());

		return builder.toString();
    }

	/**
	 * A web friendly encoded version of the certificate, with line breaks.
     */
	public String getHex()
	{
		// Base64.CRLF ends the wrapped lines with CR LF instead of LF.
		String cert = "";

		try
		{
			if (null != mCertificate)
				cert = Base64.encodeToString(mCertificate.getEncoded(), Base64.CRLF);
		}
		catch (Exception e)
		{
			// It is still empty
		}

		return cert;
    }

	/**
	 * Android's adaption of the certificate into a human readable form.
     */
	public String getText()
	{
		String text = "";

		try
		{
			if (null != mSslCertificate)
				text = mSslCertificate.toString();
		}
		catch (Exception e)
		{
			// It is still empty
		}

		return text;
	}

	/**
	 * @return The certificate serial number
     */
	public String getSerialNumber()
	{
		String serial = "";

        if (null != mX509Certificate)
        {
            BigInteger number = mX509Certificate.getSerialNumber();

            if (null != number)
                serial = fingerprint(number.toByteArray(), 19);
        }

		return serial;
    }

	/**
	 * @return The certificate fingerprint for the given digest algorithm
     */
	public String getDigest(String algorithm)
	{
		if (null != mX509Certificate)
			try
			{
                byte[] bytes = mX509Certificate.getEncoded();
				// The algorithm name is passed as given; an unknown name makes this return "".
				byte[] digest = MessageDigest.getInstance(algorithm).digest(bytes);
				return fingerprint(digest, 19);
			}
			catch (CertificateEncodingException ce) {}
			catch (NoSuchAlgorithmException nsae) {}

		return "";
    }

	/**
	 * @param context (For date format)
	 * @param date The object to format
     */
	private String formatCertificateDate(Context context, Date date)
	{
		return date != null ? DateFormat.getDateFormat(context).format(date) : "";
	}

	/**
	 * @param bytes The bytes to print as colon separated hex
	 * @param sep_num Insert a line break after this many bytes
     */
	private String fingerprint(byte[] bytes, int sep_num)
	{
		String out = "";

		if (null != bytes)
		{
			StringBuilder builder = new StringBuilder();

			for (int i = 0; i < bytes.length; i++)
			{
				builder.append(byteToHex(bytes[i]));

				// A line separator replaces the colon after byte index 19, 38 and so on. The first
				// line holds sep_num+1 bytes and later lines hold sep_num. A 32-byte SHA-256 gives
				// 20 bytes then 12. A 20-byte SHA-1 ends with a separator, because its last index
				// is 19.
				if (i == 0 || i % sep_num != 0)
				{
					if ((i + 1) != bytes.length)
						builder.append(':');
				}
				else
					builder.append(lineSep);
			}

			out = builder.toString();
		}

		return out;
	}

	/**
	 * @param a The byte to print as two hex digits
     */
	private String byteToHex(byte a)
	{
		char[] chars = new char[2];

		// Masking maps e.g. -1 to 255, giving "FF". A sign-extended value would index outside
		// hexArray.
		int v = a & 0xFF;

		chars[0] = hexArray[v >>> 4];
		chars[1] = hexArray[v & 0x0F];

		return new String(chars);
	}
}
