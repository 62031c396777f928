/*
 * Downloads an encrypted image over HTTP, decrypts it with Triple DES in CBC mode and writes the
 * plain bytes to a local file from main. downloadBytes turns OkHttp's asynchronous callback into a
 * blocking return by polling a list that the callback thread fills. The hex helpers convert bytes
 * to an upper-case hex string and back. The static cipher is set only inside main, so it is ready
 * only after main has initialised it.
 */
package com.talnodex.yuelai.comic.ui;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ComicImageDecoder {
    static Cipher cipher;

    /**
     * Gives a digit's value from its index in the digit string, so 'A' gives 10. Lower-case or
     * non-hex characters give -1 cast to a byte.
     */
    public static byte hexCharToByte(char c) {
        String str = "0123456789ABCDEF";
        return (byte) str.indexOf(c);
    }

    public static byte[] downloadBytes(String url) {
        // Filled by the callback thread: a null element marks a failed call, a byte array holds
        // the response body.
        List<byte[]> bytes = new ArrayList<>();

        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder().url(url)
                .get()
                .addHeader("User-Agent", "Dalvik/2.1.0 (Linux; U; Android 10; WLZ-AN00 Build/HUAWEIWLZ-AN00)")
                .addHeader("Referer", "")
                .build();

        Call call = okHttpClient.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    bytes.add(null);
            }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is stored for any HTTP status code, not only successful ones.
                    byte[] temp = response.body().bytes();
                    response.isSuccessful();
                    bytes.add(temp);
                }});

        // Wait until the asynchronous call has delivered a result.
        while(bytes.size() == 0) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Returns the first result, which is null if the request failed.
        return bytes.get(0);
    }

    public static byte[] hexToBytes(String hexString) {
        // Upper-casing first lets hexCharToByte accept lower-case digits. An odd trailing
        // character is dropped by the integer division, so "0aF" gives length 1 and the single
        // byte 0x0A.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first digit becomes the high nibble and the second the low one, so "4F" gives 4
            // << 4 | 15 = 79.
            bytes[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return bytes;
    }

    public static void main(String[] args) throws Exception {
        byte[] temp = downloadBytes("https://covers.example/BookFiles/BookImage/kan/lianqilianlesanqiannian.jpg");

        System.out.print("");

        // Registers Bouncy Castle as a JCE provider before the cipher instance is requested.
        Security.addProvider(new BouncyCastleProvider());
        byte[] key = "".getBytes();
        byte[] iv = "".getBytes();

        SecretKeySpec secretKey = new SecretKeySpec(key, "DESede");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);

        // Converting to hex and back yields the same bytes, so the cipher decrypts the downloaded
        // data unchanged.
        byte[] b = cipher.doFinal(hexToBytes(bytesToHex(temp)));
        FileOutputStream fout = new FileOutputStream("D:/data/21.jpg");
        fout.write(b);
        fout.flush();
        fout.close();
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer hex = new StringBuffer();
        //把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            // Adding 256 turns a signed byte such as -1 into 255, so toHexString gives ff rather
            // than ffffffff.
            if (digital < 0) {
                digital += 256;
            }
            // Values below 16 get a leading zero so each byte takes exactly two characters, e.g.
            // 10 becomes 0A.
            if (digital < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(digital));
        }
        return hex.toString().toUpperCase();
    }
}
