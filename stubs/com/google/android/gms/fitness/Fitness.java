// Stand-in for Google Fit's entry point (Play services stand-in): the API token, its body scope and the
// History API.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Fitness {
    public static final Api API = new Api("Fitness.API");
    public static final Scope SCOPE_BODY_READ_WRITE = new Scope("https://www.googleapis.com/auth/fitness.body.write");
    public static final HistoryApi HistoryApi = new HistoryApi();

    private Fitness() {
    }
}
