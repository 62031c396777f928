// Stand-in for com.umeng.umlink.MobclickLink (Umeng's link SDK, not served). Plain: a link URI's
// query parameters go to the listener's onLink; there are no install parameters, so onInstall gets
// an empty map and an empty URI. Nothing goes over the network.
package com.umeng.umlink;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

public class MobclickLink {
    public static void handleUMLinkURI(Context context, Uri uri, UMLinkListener listener) {
        if (uri == null || listener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(name);
                params.put(name, value == null ? "" : value);
            }
        }
        String path = uri.getPath();
        listener.onLink(path == null ? "" : path, params);
    }

    public static void getInstallParams(Context context, UMLinkListener listener) {
        if (listener == null) {
            return;
        }
        listener.onInstall(new HashMap<String, String>(), Uri.EMPTY);
    }
}
