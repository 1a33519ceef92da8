/*
 * Subclasses the shared GCM intent service under this package, adding nothing.
 */
package com.solveren.health;

public class GCMIntentService extends com.lorbebex.noom.GCMIntentService {
}
