/*
 * Server locations that GameActivity fills in at start-up from the manifest's meta-data.
 */
package com.garrania.support;

public class Config
{
    public static String URL_ROOT = "";
    public static String TEST_CONFIG_PATH = "";
    /** The test config, fetched from URL_ROOT/sanguoUpgrade/cn/xml/. */
    public static final String TEST_CONFIG_FILE = "testConfig.xml";
}
