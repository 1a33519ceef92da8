/*
 * Immutable record of one weigh-in, holding a weight in kilograms, a long time value and an
 * identifying UUID.
 */
package com.lorbebex.noom.trainer.goals.deprecated;

import java.util.UUID;

@Deprecated
public class WeighIn {

    private final UUID uuid;

    public final float weightInKg;
    public final long time;

    public WeighIn(UUID uuid, float weightInKg, long time) {
        this.uuid = uuid;
        this.weightInKg = weightInKg;
        this.time = time;
    }

    public UUID getUUid() {
        return uuid;
    }
}
