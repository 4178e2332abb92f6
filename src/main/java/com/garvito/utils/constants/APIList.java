/*
 * Holds the server endpoint URLs and a platform name as shared string constants.
 */
package com.garvito.utils.constants;

public class APIList {

    public static final String CONVERT_URL = "https://api.game-server.example/src/cdKey/fetchServerCDkey.php";
    public static final String JY_PAY_URL = "https://api.game-server.example/src/9game/fetchService9gamePay.php";
    public static final String JY_PAY_CHECK_URL = "https://api.game-server.example/src/9game/checkOrder9gamePay.php";
    public static final String JY_AUTH_URL = "https://api.game-server.example/src/9game/check9gameAuthorize.php";

    /**
     * Fixed platform name, kept beside the endpoints.
     */
    public static final String OS = "android";
}
