package com.lorbebex.CardioTrainer;

/**
 * The flags of this build: DefaultConfigurationFlags with no local overrides.
 */
public class LocalConfigurationFlags extends DefaultConfigurationFlags {
}
