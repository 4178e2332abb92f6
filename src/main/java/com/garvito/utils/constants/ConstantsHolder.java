package com.garvito.utils.constants;

/**
 * This Interface is used for store the program's static config value
 */
public interface ConstantsHolder {


    /**
     * Config File name
     * the XML file will in assets/DTConfig.xml
     */
    String CONFIG_FILE = "DTConfig.xml";


    /**
     * For XML config key
     */
    String NODE_INFOS = "infos";

    /**
     * These strings must match the element names inside the infos node of DTConfig.xml exactly;
     * map lookups are case-sensitive.
     */
    String KEY_CHANNEL_ID = "ChannelID";
    String KEY_GAME_ID = "GameID";

    String KEY_JY_GAME_ID = "JYGameID";
    String KEY_JY_ADS_APP_ID = "JYAdsAppID";
    String KEY_JY_ADS_INTER_CODE = "JYAdsInterCode";
    String KEY_JY_ADS_RV_CODE = "JYAdsRVCode";
}
