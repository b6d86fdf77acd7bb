/*
 * Stand-in for Crosswalk's web view; Crosswalk, a web runtime, is not rebuilt here. It is a plain
 * View that runs no page: it keeps each object given to addJavascriptInterface under its name and,
 * in order, every URL it is asked to load. Destroying it drops the kept objects.
 */
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XWalkView extends View {
    public final Map<String, Object> javascriptInterfaces = new HashMap<String, Object>();
    public final List<String> loadedUrls = new ArrayList<String>();

    public XWalkView(Context context, Activity activity) {
        super(context);
    }

    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    /**
     * The content argument is ignored here, whereas Crosswalk renders given content in place of
     * fetching the URL.
     */
    public void load(String url, String content) {
        loadedUrls.add(url);
    }

    public void onDestroy() {
        javascriptInterfaces.clear();
    }

    /** No page runs, so there is nothing to debug remotely. */
    public String getRemoteDebuggingUrl() {
        return null;
    }
}
