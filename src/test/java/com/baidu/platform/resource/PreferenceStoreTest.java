/*
 * Checks under Robolectric that the preference store keeps a map under a key and gives back an
 * equal map, that a missing key yields an empty map or empty string rather than null, and that app
 * strings and a shared XML resource resolve through the generated R classes.
 */
package com.baidu.platform.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import h5.sgs.R;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void mapListRoundTripsAndMissingValuesAreEmpty() {
        PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("uid", "42");
        map.put("name", "player");
        store.putMapList("accounts", map);
        // Map equality compares entries, not iteration order, so this proves both pairs survive
        // the store but not that their order is kept.
        assertEquals(map, store.getMapList("accounts"));
        assertTrue(store.getMapList("missing").isEmpty());
        assertEquals("", store.getString("missing"));
    }

    @Test
    public void resourcesComeFromTheAaptPackage() {
        assertEquals("H5 Game", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        assertEquals(0x7f100001, com.fendelia.gametpnssdk.R.xml.network_security_config);
        // Both R classes must give the same id for this XML resource, so code in either package
        // reads the same file.
        assertEquals(com.fendelia.gametpnssdk.R.xml.network_security_config, R.xml.network_security_config);
    }
}
