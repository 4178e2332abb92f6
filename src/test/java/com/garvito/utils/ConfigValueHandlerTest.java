/*
 * Checks that each ConfigValueHandler getter returns its exact expected string when given the
 * Robolectric application as its context. If the values that handler reads through the context
 * change, this test fails, so the two must be updated together.
 */
package com.garvito.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigValueHandlerTest {

    @Test
    public void readsEachValueFromTheShippedConfig() {
        // Robolectric builds this application from the project's manifest and resources, so the
        // test needs no device; all six getters below get this same context.
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("9game", ConfigValueHandler.getChannelID(context));
        assertEquals("potionpunch2", ConfigValueHandler.getGameID(context));
        assertEquals("1207438", ConfigValueHandler.getJYGameID(context));
        assertEquals("1000008756", ConfigValueHandler.getJYAdsAppID(context));
        assertEquals("1240592512", ConfigValueHandler.getJYAdsInterCode(context));
        assertEquals("2134512863", ConfigValueHandler.getJYAdsRVCode(context));
    }
}
