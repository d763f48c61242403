/*
 * Keeps the list of free products offered to a user and passes it between components as a
 * Parcelable. A static map keyed by product id is read once from the freeProducts.json asset by
 * loadFreeProducts, and all instances share it. buildFreePurchases then draws from that map
 * according to how many product ids it is given, so loading must come first. Parceling writes only
 * the instance list, not the static map.
 */
package com.dalnotix.android.service;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.library.util.DebugLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Manages the free products availability
 */

public class CuriosityShoppeInfo implements Parcelable {

    public static final Parcelable.Creator<CuriosityShoppeInfo> CREATOR = new Parcelable.Creator<CuriosityShoppeInfo>() {
        public CuriosityShoppeInfo createFromParcel(Parcel pc) {
            CuriosityShoppeInfo result = new CuriosityShoppeInfo();
            result.freePurchases = new ArrayList<FreePurchase>();
            // This reads back the list that writeToParcel wrote with writeList. The class loader
            // lets each FreePurchase entry be rebuilt.
            pc.readList(result.freePurchases, CuriosityShoppeInfo.class.getClassLoader());
            return result;
        }

        public CuriosityShoppeInfo[] newArray(int size) {
            return new CuriosityShoppeInfo[size];
        }
    };

    public static Map<String, List<FreePurchase>> freePurchasesByKey = null;

    /** This class contains info about the free product purchase */

    public static class FreePurchase implements Parcelable {

        public String freeProductId;
        public String freeChapterId;
        public String bundleHistoryId;

        @Override
        public boolean equals(Object o) {
            if (o instanceof FreePurchase) {
                FreePurchase fp = (FreePurchase) o;
                // All three ids are compared. A null id on this object throws
                // NullPointerException.
                return freeProductId.equals(fp.freeProductId)
                        && freeChapterId.equals(fp.freeChapterId)
                        && bundleHistoryId.equals(fp.bundleHistoryId);
            }
            return false;
        }

        public static final Parcelable.Creator<FreePurchase> CREATOR =
                new Parcelable.Creator<FreePurchase>() {
                    public FreePurchase createFromParcel(Parcel in) {
                        FreePurchase result = new FreePurchase();
                        // Fields are read in the same order writeToParcel writes them, and
                        // changing either order mixes up the values.
                        result.freeProductId = in.readString();
                        result.freeChapterId = in.readString();
                        result.bundleHistoryId = in.readString();
                        return result;
                    }

                    public FreePurchase[] newArray(int size) {
                        return new FreePurchase[size];
                    }
                };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(freeProductId);
            dest.writeString(freeChapterId);
            dest.writeString(bundleHistoryId);
        }
    }

    //the class data
    public ArrayList<FreePurchase> freePurchases;

    public void addRandomPurchases(List<FreePurchase> dest, List<FreePurchase> src, int count) {
        // Picks are removed from a copy, so src stays unchanged and no element is taken twice.
        // count must not exceed the size of src, or nextInt(0) throws IllegalArgumentException.
        // For example, with a src of three and a count of two, the first index comes from 0 to 2;
        // it is removed, and the next index comes from 0 to 1.
        List<FreePurchase> tempSrc = new ArrayList<FreePurchase>(src);

        while (count-- > 0) {
            int index = new Random().nextInt(tempSrc.size());
            dest.add(tempSrc.get(index));
            tempSrc.remove(index);
        }
    }


    public static void loadFreeProducts(Context context) {
        // Loading happens only once, and later calls do nothing while the map is set.
        if (freePurchasesByKey == null) {
            InputStream in;
            try {
                in = context.getAssets().open("freeProducts.json");
            } catch (IOException e) {
                DebugLog.logError("curiosity_shop_info", "Unable to open free products");
                // When the asset is missing, the map is set to empty, so isLoaded returns true and
                // buildFreePurchases does nothing.
                freePurchasesByKey = new HashMap<String, List<FreePurchase>>();
                return;
            }
            Reader r = new InputStreamReader(in);
            // TypeToken keeps the generic map type, so Gson builds FreePurchase objects inside the
            // lists.
            Type collType = new TypeToken<Map<String, List<FreePurchase>>>() {}.getType();
            freePurchasesByKey = (Map<String, List<FreePurchase>>) new Gson().fromJson(r, collType);
        }
    }

    public static boolean isLoaded() {
        return freePurchasesByKey != null;
    }

    /**
     * Gets the free purchases for this user
     */
    public ArrayList<FreePurchase> getFreePurchases() {
        return freePurchases;
    }

    /**
     * Builds the list of free products available to this user based on what they've purchased.
     * With one product all of its free products are offered. With two, two random ones come from
     * a randomly picked product and one from the other. With more, one random one comes from each.
     */
    public void buildFreePurchases(ArrayList<String> productIds) {
        // When the map is null or empty, freePurchases keeps its earlier value, which may be null.
        if (freePurchasesByKey != null && freePurchasesByKey.size() != 0) {
            freePurchases = new ArrayList<FreePurchase>();
            // Every id must be a key in the map, since a null list fails in addAll or in the
            // ArrayList copy. An empty productIds list matches no branch and leaves freePurchases
            // empty.
            if (productIds.size() == 1) {
                freePurchases.addAll(freePurchasesByKey.get(productIds.get(0)));
            } else if (productIds.size() == 2) {
                // For example, if freeElement is 1, two random picks come from the second id's
                // list and one from the first id's list.
                int freeElement = new Random().nextInt(2);
                //get the first element items
                List<FreePurchase> freeList = freePurchasesByKey.get(productIds.get(freeElement));
                List<FreePurchase> nonFreeeList = freePurchasesByKey.get(productIds.get(1 - freeElement));
                addRandomPurchases(freePurchases, freeList, 2);
                addRandomPurchases(freePurchases, nonFreeeList, 1);
            } else if (productIds.size() > 2) {
                for (String id : productIds) {
                    List<FreePurchase> freeList = freePurchasesByKey.get(id);
                    // This takes one pick per id, so three ids give three free purchases.
                    addRandomPurchases(freePurchases, freeList, 1);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only freePurchases is written, and it must match the readList in CREATOR.
        dest.writeList(freePurchases);
    }
}
