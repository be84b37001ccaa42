package com.taldavia.core;

/**
 * Process-wide admin overrides. DEBUG is set by CoreModule.setDebug and read by the intervention
 * module; a non-null customGAID replaces the stored advertising id.
 */
public class AdminConfiguration {

    private static final AdminConfiguration INSTANCE = new AdminConfiguration();

    public boolean DEBUG = false;
    public String customGAID;

    private AdminConfiguration() {
    }

    public static AdminConfiguration getInstance() {
        return INSTANCE;
    }
}
