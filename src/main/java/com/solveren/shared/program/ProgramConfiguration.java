/*
 * Holds the program configuration decoded from JSON through two JsonCreator constructors, one for
 * the outer object and one for the nested branding object. JSON fields the classes do not know are
 * skipped. A missing property arrives as null, and the Nullable getters pass it on unchanged.
 */
package com.solveren.shared.program;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

/**
 * The configuration of the program an access code belongs to: its branding and the support
 * address shown to its users. Either may be missing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProgramConfiguration
{
    private BrandingConfiguration brandingConfiguration;
    private String supportEmail;

    @JsonCreator
    public ProgramConfiguration(
            @JsonProperty("brandingConfiguration") @Nullable BrandingConfiguration brandingConfiguration,
            @JsonProperty("supportEmail") @Nullable String supportEmail)
    {
        this.brandingConfiguration = brandingConfiguration;
        this.supportEmail = supportEmail;
    }

    @Nullable
    public BrandingConfiguration getBrandingConfiguration() {
        return brandingConfiguration;
    }

    @Nullable
    public String getSupportEmail() {
        return supportEmail;
    }

    /**
     * Only the branding name is read; any other branding properties in the JSON are ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BrandingConfiguration
    {
        private String name;

        @JsonCreator
        public BrandingConfiguration(@JsonProperty("name") @Nullable String name)
        {
            this.name = name;
        }

        @Nullable
        public String getName() {
            return name;
        }
    }
}
