/*
 * OkHttp interceptor that encrypts every request body and decrypts matching responses.
 * encryptRequest makes a fresh AES key for each request, RSA-encrypts that key with the bundled
 * public key, AES-encrypts the body with it, and sends both Base64 texts joined as one body.
 * intercept then hands the same key to decryptResponse. Only responses whose Content-Type is
 * exactly "text/html; charset=UTF-8" are decrypted, so others, such as file downloads, pass
 * through untouched.
 */
package com.dalnolin.jiuxue.network.crypto;

import android.util.Base64;

import com.dalnolin.jiuxue.util.Pair;
import com.dalnolin.jiuxue.util.ZipUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public final class CryptoInterceptor implements Interceptor {
    /**
     * Read once at class load; encryptRequest treats it as a Base64, X.509-encoded RSA public key.
     */
    private static final String rsaPublicKey = ZipUtils.buildKey();
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // first is this request's AES key string and second is the rewritten request; the response
        // is decrypted with the key made for its own request, so the two must stay paired.
        Pair<Request> requestPair = encryptRequest(request);
        Response response = chain.proceed(requestPair.second);
        // This is an exact string match, so a header that differs in case or spacing skips
        // decryption.
        if ("text/html; charset=UTF-8".equals(response.header("Content-Type"))) {
            return decryptResponse(response, requestPair.first);
        }

        return response;
    }

    private static Response decryptResponse(Response response, String randomKey) throws IOException {
        // Unsuccessful responses are returned with their original body.
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            BufferedSource source = body.source();
            // Loads the whole body into the buffer; the clone below reads a copy and leaves the
            // source unconsumed.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Charset charset = Charset.defaultCharset();
            MediaType contentType = body.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }

            String srcText = buffer.clone().readString(charset);
            String plainText = "";
            try {
                SecretKey key = AesKeys.createKey(randomKey);
                // The body is read as Base64 AES ciphertext under this request's key. Any failure
                // is caught and leaves plainText empty, so the caller then gets an empty body, not
                // an exception.
                byte[] input = Base64.decode(srcText, Base64.NO_WRAP);
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
                cipher.init(Cipher.DECRYPT_MODE, key);
                byte[] tempBytes = cipher.doFinal(input);
                // Without a charset argument, the bytes are decoded with the platform default.
                plainText = new String(tempBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ResponseBody newBody = ResponseBody.create(contentType, plainText);
            Response.Builder builder = response.newBuilder();
            builder.body(newBody);
            response = builder.build();
        }

        return response;
    }

    private static Pair<Request> encryptRequest(Request request) throws IOException {
        RequestBody body = request.body();
        String randomKey = "";
        // A request without a body is sent unchanged, and the returned key stays empty.
        if (body != null) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            Charset charset = Charset.forName("UTF-8");
            MediaType contentType = body.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }

            String content = buffer.readString(charset);
            // 公钥加密之后的密钥
            String publicKeyEncrypt = "";
            // 用AES加密之后的请求体
            String bodyEncrypt = "";
            try {
                byte[] keyBytes = Base64.decode(rsaPublicKey, Base64.NO_WRAP);
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PublicKey publicKey = keyFactory.generatePublic(keySpec);
                //对密钥进行公钥加密
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128);
                SecretKey securityKey = generator.generateKey();
                byte[] bytes = securityKey.getEncoded();
                // 16 random bytes Base64-encode to 24 characters. That text, not the raw bytes, is
                // what gets RSA-encrypted, and AesKeys turns it into a 24-byte key, the same way
                // decryptResponse later rebuilds it.
                randomKey = Base64.encodeToString(bytes , Base64.NO_WRAP);
                byte[] randomKeyBytes = randomKey.getBytes();
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                byte[] result = cipher.doFinal(randomKeyBytes);
                publicKeyEncrypt = Base64.encodeToString(result, Base64.NO_WRAP);

                SecretKey key = AesKeys.createKey(randomKey);
                // getBytes() here uses the platform default charset, while content was read with
                // the body's charset.
                byte[] input = content.getBytes();
                cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                byte[] cipherText = cipher.doFinal(input);
                bodyEncrypt = Base64.encodeToString(cipherText, Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // cxlength gives the length of the Base64 RSA part, which marks where it ends and the
            // AES part begins in the joined body. If any step above threw, both strings are still
            // empty, so the body sent is empty and cxlength is 0.
            String publicKeyEncryptLength = publicKeyEncrypt.length() + "";
            publicKeyEncrypt += bodyEncrypt;
            body = RequestBody.create(contentType, publicKeyEncrypt);
            // The rebuilt request always uses POST and keeps the original content type.
            request = request.newBuilder()
                    .header("cxlength", publicKeyEncryptLength)
                    .method("POST", body)
                    .build();
        }

        return new Pair<>(randomKey, request);
    }
}
