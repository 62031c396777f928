/*
 * Builds a signed form body for API requests. Each constructor stores its paging or file arguments
 * and then calls buildParams. buildParams merges shared client fields (session, version, device
 * and time data taken from QUtils and the static id fields) with the caller's map in key order. It
 * hashes the sorted key=value text into an upper-case sign, then stores both the OkHttp FormBody
 * and the final map. The static id fields are shared by all instances and affect only beans built
 * after they are set.
 */
package com.talnodex.yuelai.net;

import com.talnodex.yuelai.utils.QUtils;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.MultipartBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBean {
    private static final String TAG = "RequestBean";
    /**
     * Process-wide values read by addCommonParams each time a bean is built.
     */
    public static String deviceId;
    public static String idfa;
    public static String clientId;
    public static String inviterId;
    public static String agentId;
    private FormBody formBody;
    private MultipartBody multipartBody;
    private int page;
    private int pageSize;
    private Map<String, Object> params;
    private File file;
    private List<File> files;
    private String sign;

    /**
     * Hashes the default-charset bytes of input with the algorithm named in the local string and
     * returns two lower-case hex digits per byte. Any exception is printed and gives an empty
     * string.
     */
    public static String md5(String input) {
        String algorithm = "";
        try {
            //创建一个提供信息摘要算法的对象
            MessageDigest md = MessageDigest.getInstance(algorithm);

            //计算后获得字节数组
            byte[] bs = md.digest(input.getBytes());

            //把数组每一字节换成16进制连成字符串
            StringBuilder sb = new StringBuilder();
            for (byte b : bs) {
                // Masking with 0xff gives 0 to 255, and the zero pad keeps two digits per byte,
                // e.g. 0x0A becomes 0a.
                String seg = Integer.toHexString(b & 0xff);
                if (seg.length() < 2) {
                    sb.append(0);
                }
                sb.append(seg);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void addCommonParams(Map<String, Object> params) {
        // uid and token are sent only when the token is non-empty. QUtils.user and its token must
        // be non-null, or this throws.
        if (QUtils.user.getToken().equals("")) {
        } else {
            params.put("uid", QUtils.user.getUid());
            params.put("token", QUtils.user.getToken());
        }
        params.put("version", QUtils.verName);
        params.put("facility", "android");
        params.put("package", "com.talnodex.soushureading");
        // Null and empty device ids both send an empty deviceid, so the key is present either way.
        if (deviceId == null || deviceId.equals("")) {
            params.put("deviceid", "");
        } else {
            params.put("deviceid", deviceId);
        }
        // Seconds since the epoch, not milliseconds.
        long timestamp = System.currentTimeMillis() / 1000L;
        params.put("timestamp", timestamp);
        // agentId and inviterId are skipped when null or the text "null", while idfa is skipped
        // when null or empty.
        if (agentId != null && !agentId.equals("null")) {
            params.put("agentid", agentId);
        }
        if (idfa != null && !idfa.equals("")) {
            params.put("idfa", idfa);
        }
        if (inviterId != null && !inviterId.equals("null")) {
            params.put("inviterId", inviterId);
        }
    }

    public void buildParams(Map<String, Object> params) {
        StringBuilder paramsBuilder = new StringBuilder();

        // TreeMap keeps keys in String order, so the same contents always produce the same signed
        // text whatever the insertion order.
        Map<String, Object> finalParams = new TreeMap<>(String::compareTo);
        addCommonParams(finalParams);

        if (params != null) {
            for (String key : params.keySet()) {
                System.out.println("createSign: " + key + ":" + params.get(key) + "|");
            }
        }

        if (params != null) {
            // Caller values are put after the common ones, so a caller key such as version
            // replaces the shared value.
            finalParams.putAll(params);
        }

        // Sorted key=value pairs, empty strings skipped, form the signed text.
        for (String key : finalParams.keySet()) {
            Object o = finalParams.get(key);
            // Only empty strings are skipped; a null value would be appended as the text null.
            if (o instanceof String) {
                if (((String) o).length() == 0) {
                    continue;
                }
            }
            paramsBuilder.append(key);
            paramsBuilder.append("=");
            paramsBuilder.append(finalParams.get(key));
            paramsBuilder.append("&");
        }
        // Drops the trailing '&', so a=1&b=x& becomes a=1&b=x. The builder is never empty here
        // because facility is always added with a non-empty value.
        paramsBuilder.delete(paramsBuilder.length() - 1, paramsBuilder.length());

        paramsBuilder.append("");
        // The digest is upper-cased, and sign is put into the map only after hashing, so it is not
        // part of its own signed text.
        sign = md5((paramsBuilder.toString())).toUpperCase();

        System.out.println("createSign: sign:" + sign);

        finalParams.put("sign", sign);

        FormBody.Builder builder = new FormBody.Builder();
        JSONObject jsonObject = new JSONObject();

        for (String key : finalParams.keySet()) {
            Object o = finalParams.get(key);
            // Numbers are converted with String.valueOf. Any other value is cast to String, so a
            // value such as a Boolean throws ClassCastException.
            if (o instanceof Integer || o instanceof Double || o instanceof Long) {
                builder.add(key, String.valueOf(finalParams.get(key)));
            } else {
                builder.add(key, (String) (finalParams.get(key)));
            }

            try {
                jsonObject.put(key, finalParams.get(key));
            } catch (JSONException e) {
            }
        }
        this.formBody = builder.build();
        // The stored map includes the common fields and sign; getMap returns it.
        this.params = finalParams;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public FormBody getFormBody() {
        return formBody;
    }

    public Map<String, Object> getMap() {
        if (params == null) {
            return new HashMap<>();
        } else {
            return params;
        }
    }

    public MultipartBody getMultipartBody() {
        return multipartBody;
    }

    public String getSign() {
        return sign;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setFormBody(FormBody formBody) {
        this.formBody = formBody;
    }

    public void setMultipartBody(MultipartBody multipartBody) {
        this.multipartBody = multipartBody;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public RequestBean(Map<String, Object> params) {
        buildParams(params);
    }

    /**
     * page and pageSize are kept only for the getters; buildParams does not add them to the
     * request fields.
     */
    public RequestBean(Map<String, Object> params, int page) {
        this.page = page;
        buildParams(params);
    }

    public RequestBean(Map<String, Object> params, int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
        buildParams(params);
    }


    /**
     * Produces a request carrying only the common fields and the sign.
     */
    public RequestBean() {
        this.buildParams(null);
    }

    /**
     * Only the common fields go into the form body and sign.
     */
    public RequestBean(@NotNull File file) {
        this.file = file;
        this.buildParams(null);
    }

    /**
     * Only the common fields and params go into the form body and sign.
     */
    public RequestBean(@NotNull List<File> files, Map<String, Object> params) {
        this.files = files;
        this.buildParams(params);
    }
}
