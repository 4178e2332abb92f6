/*
 * Reads key/value settings from the CONFIG_FILE asset with XMLParser and keeps the map found under
 * the NODE_INFOS entry behind a soft reference. That way the map can be reclaimed when memory is
 * low and rebuilt on demand. Every getter calls buildCache first, so callers need no separate
 * setup step. Each getter then looks up one key and trims the value.
 */
package com.garvito.utils;

import static com.garvito.utils.constants.ConstantsHolder.CONFIG_FILE;
import static com.garvito.utils.constants.ConstantsHolder.KEY_CHANNEL_ID;
import static com.garvito.utils.constants.ConstantsHolder.KEY_GAME_ID;
import static com.garvito.utils.constants.ConstantsHolder.KEY_JY_ADS_APP_ID;
import static com.garvito.utils.constants.ConstantsHolder.KEY_JY_ADS_INTER_CODE;
import static com.garvito.utils.constants.ConstantsHolder.KEY_JY_ADS_RV_CODE;
import static com.garvito.utils.constants.ConstantsHolder.KEY_JY_GAME_ID;

import android.content.Context;

import com.garvito.utils.constants.ConstantsHolder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Map;

/**
 * This Class is used for read the config file which build by XML,
 * the config file is located in assets/
 *
 * It's a Function Class with static methods.
 *
 * This Class will build a XML cache
 */

public class ConfigValueHandler {

    /**
     * The garbage collector may clear this reference when memory is low. It is null until the
     * first buildCache call.
     */
    private static SoftReference<Map<String, String>> XMLCache;

    public static void buildCache(Context context){

        // Returns at once while a map built earlier is still reachable, so repeated getter calls
        // cost only this check instead of a new asset read.
        if(XMLCache != null&& XMLCache.get() != null )
            return;

        LogDebug.v("The cache is not DT config, or the cache has been released. Rebuild the cache.");
        Map<String, Object>resultMap = null;
        // try-with-resources closes the asset stream whether parsing finishes or throws.
        try (InputStream inputStream = context.getAssets().open(CONFIG_FILE)) {
            resultMap = XMLParser.parseXML(inputStream);
            LogDebug.v(resultMap.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The parsed result nests the settings as a map under the NODE_INFOS key. The unchecked
        // cast relies on that map holding string values.
        Map<String, String> tmpMap = (Map<String, String>)resultMap.get(ConstantsHolder.NODE_INFOS);

        XMLCache = new SoftReference<Map<String, String>>(tmpMap);
    }


    /**
     * Shares its pattern with the getters below: ensure the cache, read one key, then trim it. For
     * example, a stored " 42 " comes back as "42".
     */
    public static String getChannelID(Context mContext) {
        buildCache(mContext);
        Map<String, String> resultMap = XMLCache.get();
        return resultMap.get(KEY_CHANNEL_ID).trim();
    }

    public static String getGameID(Context mContext) {
        buildCache(mContext);
        Map<String, String> resultMap = XMLCache.get();
        return resultMap.get(KEY_GAME_ID).trim();
    }

    public static String getJYGameID(Context mContext) {
        buildCache(mContext);
        Map<String, String> resultMap = XMLCache.get();
        return resultMap.get(KEY_JY_GAME_ID).trim();
    }


    public static String getJYAdsAppID(Context mContext) {
        buildCache(mContext);
        Map<String, String> resultMap = XMLCache.get();
        return resultMap.get(KEY_JY_ADS_APP_ID).trim();
    }

    public static String getJYAdsInterCode(Context mContext) {
        buildCache(mContext);
        Map<String, String> resultMap = XMLCache.get();
        return resultMap.get(KEY_JY_ADS_INTER_CODE).trim();
    }

    public static String getJYAdsRVCode(Context mContext) {
        buildCache(mContext);
        Map<String, String> resultMap = XMLCache.get();
        return resultMap.get(KEY_JY_ADS_RV_CODE).trim();
    }
}
