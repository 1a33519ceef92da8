/*
 * Lists the possible outcomes of a claim: success or one error kind.
 */
package com.solveren.shared.health;

public enum ClaimResultStatus
{
    SUCCESS,
    ERROR_ACTIVATION_CODE_CLAIMED,
    ERROR_ACTIVATION_CODE_DOESNT_EXIST,
    ERROR_WRONG_APPLICATION,
    ERROR_UNKNOWN
}
