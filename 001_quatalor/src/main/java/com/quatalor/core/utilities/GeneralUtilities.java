package com.quatalor.core.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class GeneralUtilities {
    /**
     * The build flavour comes from flavour.properties, which the build fills from the Maven
     * property app.flavour.
     */
    public static boolean isDolphinFlavour() {
        Properties build = new Properties();
        try (InputStream in = GeneralUtilities.class.getResourceAsStream("/com/quatalor/core/flavour.properties")) {
            build.load(in);
        } catch (IOException e) {
            return false;
        }
        return "dolphin".equals(build.getProperty("flavour"));
    }
}
