package app.client.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.login.AppContainer;

/**
 * Opens the web store of the current endpoint in the browser.
 */
public final class ShopNavigator {

    private ShopNavigator() {}

    /**
     * @param source where the store was opened from, passed on as the store's "source" parameter
     */
    public static void open(Activity activity, String source) {
        Uri store = Uri.parse(AppContainer.getInstance().getApiContext().getEndpoint().getStoreEndpoint().toString())
                .buildUpon().appendQueryParameter("source", source).build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, store));
    }
}
