package app.core.net;

import android.net.Uri;

import java.net.URI;
import java.util.Map;

import common.AnalyticsEvent;

/**
 * Builds an absolute URL from an API endpoint, a path and query parameters (the SSO start URL:
 * endpoint + "/saml/v2/sso/" + ?siteSlug=..&deviceType=..&deviceId=..). Parameters keep their
 * insertion order and are URL-encoded; null values are left out.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    public static URI build(URI endpoint, String path, AnalyticsEvent queryParams) {
        String root = endpoint.toString();
        String base = root.endsWith("/") && path.startsWith("/")
                ? root.substring(0, root.length() - 1) : root;
        Uri.Builder builder = Uri.parse(base + path).buildUpon();
        for (Map.Entry<String, String> param : queryParams.params.entrySet()) {
            if (param.getValue() != null) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return URI.create(builder.build().toString());
    }
}
