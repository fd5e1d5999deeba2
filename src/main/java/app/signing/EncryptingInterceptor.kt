/*
 * Encrypts qualifying HTTPS GET and POST calls inside an OkHttp interceptor and decrypts flagged
 * replies. intercept adds protocol headers and asks computeFlag whether to encrypt. It takes the
 * RSA key from the server's first TLS certificate and wraps a symmetric key from PropertyBuffer
 * with it, once per server key. buildEncryptedRequest then turns the whole request into an
 * AES-encrypted JSON POST, and the same PropertyBuffer key and IV decrypt a response whose
 * X-MI-XFLAG is 1. When a step fails, the request is sent unencrypted through stripFlagHeaders,
 * which first drops the flag and key headers.
 */
package app.signing

import android.text.TextUtils
import android.util.Base64
import app.js.coroutine.AccessibilityUtils
import app.zennorex.PropertyBuffer
import app.network.HttpUtils
import io.sentry.MixedUiHelper
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.http.RealResponseBody
import okio.Buffer
import okio.GzipSource
import org.json.JSONArray
import org.json.JSONObject
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.security.interfaces.RSAPublicKey
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.SSLSocket

/**
 * Built from a MixedUiHelper whose primary and secondary values are cast without checks, so a
 * value of the wrong collection type throws at construction.
 */
class EncryptingInterceptor constructor(mixed: MixedUiHelper) : Interceptor {
  /**
   * Host suffixes that make computeFlag return 1; null or empty means no host matches, so requests
   * without a valid flag header go out unencrypted.
   */
  @JvmField val suffixes: ArrayList<String>?
  @JvmField val signedHeaders: Array<String>?

  init {
    this.suffixes = mixed.primary as ArrayList<String>?
    this.signedHeaders = mixed.secondary as Array<String>?
  }

  /**
   * Returns a builder rather than a request so intercept can still add the key and flag headers.
   * It packs method, encoded query, headers and Base64 body into JSON, encrypts that, and turns
   * the call into a POST that carries only the ciphertext.
   */
  fun buildEncryptedRequest(originalRequest: Request): Request.Builder {
    val requestBody = originalRequest.body
    // A request without a body, such as a GET, is encoded as zero bytes so the JSON still has a
    // body field.
    val types: ByteArray = if (requestBody != null) {
      val buffer = Buffer()
      requestBody.writeTo(buffer)
      buffer.readByteArray(buffer.size)
    } else {
      ByteArray(0)
    }

    HashMap<String, List<String>>()
    HashMap<String, List<String>>()

    val url = originalRequest.url
    val query = url.encodedQuery

    val headers = HashMap<String, List<String>>()
    val newHeaders = HashMap<String, List<String>>()

    newHeaders.putAll(headers)

    val jsonRequest = JSONObject()
    // NO_WRAP keeps the Base64 text on one line, so the JSON value contains no line breaks.
    val bodyString = Base64.encodeToString(types, Base64.NO_WRAP)

    jsonRequest.put("method", originalRequest.method)
    // encodedQuery is null when the URL has no query, and org.json's put with a null value removes
    // the key, so such requests carry no query field.
    jsonRequest.put("query", query)

    val headersJson = JSONObject()
    for ((key, value) in newHeaders) {
      val headerArray = JSONArray()
      if (value != null) {
        for (headerValue in value) {
          headerArray.put(headerValue)
        }
      }
      headersJson.put(key, headerArray)
    }

    jsonRequest.put("headers", headersJson)
    jsonRequest.put("body", bodyString)

    val jsonString = jsonRequest.toString()

    val secureManager = PropertyBuffer.getInstance()

    val plainBytes = jsonString.toByteArray()
    // The key comes from PropertyBuffer.properties and the IV from nameIndex; intercept decrypts
    // responses with the same pair, so both places must stay in step.
    val keySpec = SecretKeySpec(secureManager.properties as ByteArray, "AES")
    val ivSpec = IvParameterSpec(secureManager.nameIndex as ByteArray)
    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")

    cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
    // PKCS5 padding rounds up to the next 16-byte block: a 40-byte JSON string becomes 48 bytes,
    // and a 48-byte one becomes 64.
    val encryptedData = cipher.doFinal(plainBytes)
    // Keeps the original body's content type; a request without a body gets
    // application/octet-stream.
    val encryptedRequestBody = RequestBody.create(
      if (requestBody != null) requestBody.contentType() else "application/octet-stream".toMediaTypeOrNull(),
      encryptedData
    )

    val newUrlBuilder = url.newBuilder()
    // Clears the whole query, then re-adds only parameters named in signedHeaders: with ?a=1&b=2
    // and signedHeaders [a], the new URL ends in ?a=1. setEncodedQueryParameter replaces earlier
    // values, so a repeated name keeps only its last value.
    newUrlBuilder.query(null)

    if (signedHeaders != null) {
      val signedSet = HashSet(Arrays.asList(*signedHeaders))
      for (i in 0 until url.querySize) {
        val name = url.queryParameterName(i)
        if (signedSet.contains(name)) {
          newUrlBuilder.setEncodedQueryParameter(name, url.queryParameterValue(i))
        }
      }
    }

    val newUrl = newUrlBuilder.build()
    val r = originalRequest.newBuilder()
    r.url(newUrl)
    // The length is that of the ciphertext, because the original body's length no longer applies.
    r.header("Content-Length", encryptedRequestBody.contentLength().toString())
    // A GET also becomes a POST here, so that the encrypted body can be sent.
    r.method("POST", encryptedRequestBody)

    return r
  }

  /**
   * Chooses the mode number sent as X-MI-XFLAG. A valid header value wins; otherwise a host ending
   * with any configured suffix gives 1 and every other host gives 4, which intercept treats as do
   * not encrypt.
   */
  fun computeFlag(request: Request): Int {
    var flag = 0
    val flagHeader = request.headers["X-MI-XFLAG"]
    if (!TextUtils.isEmpty(flagHeader)) {
      var num = 0
      try {
        // A non-numeric value is swallowed and leaves num at 0.
        num = Integer.parseInt(flagHeader)
      } catch (e: Exception) {
      }
      // Only 1, 2 and 4 are recognised; anything else falls back to the host check.
      flag = when (num) {
        1 -> 1
        2 -> 2
        4 -> 4
        else -> 0
      }
    }
    if (flag != 0) {
      return flag
    }

    val requestUrl = request.url
    val host = requestUrl.host
    if (!TextUtils.isEmpty(host) && suffixes != null && suffixes.isNotEmpty()) {
      for (suffix in suffixes) {
        // Plain string suffix test: with suffix example.com, host api.example.com returns 1.
        if (host.endsWith(suffix)) {
          return 1
        }
      }
    }
    return 4
  }

  /**
   * Headers are added before the pass-through checks, so unencrypted calls carry the protocol and
   * version headers too.
   */
  override fun intercept(chain: Interceptor.Chain): Response {
    val realChain = chain
    // Only the part before the first hyphen is sent: 2.4-SNAPSHOT yields 2.4.
    val versionParts = "2.4-SNAPSHOT".split("-")
    val version = if (versionParts.isNotEmpty()) versionParts[0] else "2.4-SNAPSHOT"

    val requestBuilder = realChain.request().newBuilder()
    requestBuilder.addHeader("X-MI-XPROTOCOL", "2")
    requestBuilder.addHeader("X-MI-XVERSION", version)

    val originalRequest = requestBuilder.build()

    val url = originalRequest.url
    // Encryption applies only to an HTTPS GET or POST whose flag is not 4; anything else is sent
    // as it is, minus the flag and key headers.
    if (!url.isHttps ||
      !(originalRequest.method.equals("GET", true) || originalRequest.method.equals("POST", true)) ||
      computeFlag(originalRequest) == 4
    ) {
      return stripFlagHeaders(realChain, originalRequest, false)
    }

    // connection() is null outside a network interceptor. A null connection, a non-TLS socket or a
    // non-RSA leaf key makes a cast throw, which leaves serverKey null so the call falls back to
    // plain.
    val connection = realChain.connection()
    var serverKey: RSAPublicKey? = null
    try {
      val socket = connection?.socket()
      val sslSocket = socket as SSLSocket
      val session = sslSocket.session
      val certs = session.peerCertificates
      // The first peer certificate is the server's own; its RSA key wraps the session key.
      val publicKey = certs[0].publicKey as RSAPublicKey
      for (cert: Certificate in certs) {
        if (cert is X509Certificate) {
          cert.issuerX500Principal.toString()
          cert.subjectX500Principal.toString()
        }
        cert.publicKey.toString()
      }
      serverKey = publicKey
    } catch (e: Exception) {
      e.printStackTrace()
    }

    val publicKey = serverKey
    if (publicKey == null) {
      return stripFlagHeaders(realChain, originalRequest, false)
    }

    var request: Request?
    try {
      val secureManager = PropertyBuffer.getInstance()
      // Caches the wrapped key for each server public key, so the RSA encryption runs once per
      // distinct key and later calls reuse the stored Base64 string.
      val publicKeyMap = secureManager.reader as ConcurrentHashMap<RSAPublicKey, String>

      if (!publicKeyMap.containsKey(publicKey)) {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        val encryptedKey = cipher.doFinal(secureManager.config as ByteArray)
        publicKeyMap[publicKey] = Base64.encodeToString(encryptedKey, Base64.NO_WRAP)
      }

      val encryptedKeyBase64 = publicKeyMap[publicKey]
      val currentKid = PropertyBuffer.getInstance().names as String?
      val encryptedRequest = buildEncryptedRequest(originalRequest)
      // X-MI-XKEY is the names value followed directly by the wrapped key, with no separator.
      encryptedRequest.header("X-MI-XKEY", currentKid + encryptedKeyBase64)
      // computeFlag can only give 1 or 2 here, because a flag of 4 already returned above.
      encryptedRequest.header("X-MI-XFLAG", computeFlag(originalRequest).toString())
      request = encryptedRequest.build()
    } catch (e: Exception) {
      e.printStackTrace()
      request = null
    }

    // A failure while wrapping the key or encrypting the body falls back to sending the request
    // unencrypted.
    if (request == null) {
      return stripFlagHeaders(realChain, originalRequest, false)
    }

    val response = realChain.proceed(request)
    val flagHeader = response.header("X-MI-XFLAG")

    // Only a response flag of 1 on a response with a body is decrypted; any other flag, or none,
    // returns the response untouched.
    if (!TextUtils.isEmpty(flagHeader)) {
      var num = 0
      try {
        num = Integer.parseInt(flagHeader)
      } catch (e: Exception) {
      }
      if (num == 1 && HttpUtils.hasBody(response)) {
        try {
          val httpBodyToDecrypt = response.body
          val contentType = response.header("Content-Type")
          val contentLength = httpBodyToDecrypt!!.contentLength()
          val skeyiv = httpBodyToDecrypt.source()
          skeyiv.request(Long.MAX_VALUE) // Buffer the entire body.
          val buffer = skeyiv.buffer

          var responseBody: ResponseBody?
          var newResponseHeaders: Headers? = null

          val contentEncoding = response.header("Content-Encoding")

          if ("gzip".equals(contentEncoding, true)) {
            // Working on a clone leaves the buffered original intact, so if decryption throws, the
            // returned response still has its full body.
            val gzippedBuffer = buffer.clone()

            val decompressedSource = AccessibilityUtils.buffer(GzipSource(gzippedBuffer))

            responseBody = RealResponseBody(contentType, -1L, decompressedSource)

            val headers = response.headers
            val builder = headers.newBuilder()
            // The decompressed body is no longer gzip and its length is unknown, so both headers
            // are dropped and Content-Length is set again below.
            builder.removeAll("Content-Encoding")
            builder.removeAll("Content-Length")
            newResponseHeaders = builder.build()
          } else {
            val clonedBuffer = buffer.clone()
            responseBody = RealResponseBody(contentType, contentLength, clonedBuffer)
          }

          // bytes() drains the cloned or decompressed copy, not the original buffer.
          val encryptedBody = responseBody!!.bytes()

          val secureManager = PropertyBuffer.getInstance()

          val keySpec = SecretKeySpec(secureManager.properties as ByteArray, "AES")
          val ivSpec = IvParameterSpec(secureManager.nameIndex as ByteArray)
          val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")

          cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
          // doFinal throws on bad padding or a wrong key; the catch then lets the original
          // encrypted response be returned.
          val decryptedBody = cipher.doFinal(encryptedBody)

          val builder = response.newBuilder()

          if (newResponseHeaders != null) {
            builder.headers(newResponseHeaders)
          }

          // The decrypted body keeps the content type of the original response body.
          val newResponseBody = ResponseBody.create(httpBodyToDecrypt.contentType(), decryptedBody)
          builder.header("Content-Length", newResponseBody.contentLength().toString())
          builder.body(newResponseBody)

          return builder.build()
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }
    return response
  }

  companion object {
    /**
     * Removes X-MI-XFLAG and X-MI-XKEY before proceeding unless includeEncryptedHeaders is true,
     * in which case the request passes unchanged; every call in this class passes false.
     */
    @JvmStatic
    fun stripFlagHeaders(realChain: Interceptor.Chain, originalRequest: Request, includeEncryptedHeaders: Boolean): Response {
      var request = originalRequest

      if (!includeEncryptedHeaders) {
        val headers = request.headers
        // The case-insensitive set matches the headers in any letter case. A builder is made only
        // when one of them is present; otherwise the original request object is passed on.
        val names = Collections.unmodifiableSet(TreeSet(String.CASE_INSENSITIVE_ORDER).apply {
          for (i in 0 until headers.size) {
            add(headers.name(i))
          }
        })
        var builder: Request.Builder? = null
        if (names.contains("X-MI-XFLAG")) {
          var b = builder
          if (b == null) {
            b = request.newBuilder()
          }
          builder = b
          b.removeHeader("X-MI-XFLAG")
        }
        if (names.contains("X-MI-XKEY")) {
          var b = builder
          if (b == null) {
            b = request.newBuilder()
          }
          builder = b
          b.removeHeader("X-MI-XKEY")
        }
        if (builder != null) {
          request = builder.build()
        }
      }

      return realChain.proceed(request)
    }
  }
}
