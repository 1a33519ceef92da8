/*
 * Records where a stored item came from: platform, product, an optional hashed device identifier
 * and an optional migration origin. The fields cannot change after construction, and Jackson
 * builds instances through the four-argument constructor, whose JsonProperty names match the
 * public fields.
 */
package com.solveren.shared.datastore;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.Platform;
import com.solveren.shared.Product;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Source {

    public Source(@Nonnull Platform platform,
                  @Nonnull Product product,
                  @Nullable String hashedDeviceId) {
        // Sources built this way carry no migration origin, so it is left null.
        this(platform, product, hashedDeviceId, null);
    }

    public static Source fromUnhashedDeviceId(Platform platform, Product product, String deviceId) {
        // Hashes the raw device ID with SHA-256, so only the digest goes into hashedDeviceId.
        String hash = StringUtils.computeSHA256(deviceId);
        return new Source(platform, product, hash);
    }

    public Source(@JsonProperty("platform") @Nonnull Platform platform,
                  @JsonProperty("product") @Nonnull Product product,
                  @JsonProperty("hashedDeviceId") @Nullable String hashedDeviceId,
                  @JsonProperty("migrationSource") @Nullable Source.MigrationSource migrationSource) {
        this.platform = platform;
        this.product = product;
        this.hashedDeviceId = hashedDeviceId;
        this.migrationSource = migrationSource;
    }

    /**
     * Marks where a migrated record came from, and Jackson writes the constant names to JSON.
     */
    public enum MigrationSource {
        SERVER,
        SERVER_BACKFILL,
        ANDROID,
        IOS,
    }

    @Nonnull public final Platform platform;

    @Nonnull public final Product product;

    @Nullable public final String hashedDeviceId;

    @Nullable public final MigrationSource migrationSource;
}
